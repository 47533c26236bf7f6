/*
 * Binds each AppInfo in a list shared with the caller to an app_item row that shows its icon, its
 * name and a radio button for isSelected. Each row's select button carries the package name as its
 * tag and uses one click listener supplied by the caller, which finds the app through that tag.
 */
package bravelix.feiwu.bravelix;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.util.List;

public class ApplistViewAdapter extends RecyclerView.Adapter<ApplistViewAdapter.AppHolder> {

    private Context mContext;
    private List<AppInfo> mAppList;
    private View.OnClickListener mListener;

    /**
     * Looks up a row's views once, so binding does no findViewById calls.
     */
    public static class AppHolder extends RecyclerView.ViewHolder {
        private ImageView mAppIcon;
        private TextView mAppText;
        private RadioButton mSelectState;
        private ImageView mAppSelectBtn;

        public AppHolder(View itemView) {
            super(itemView);

            mAppIcon = itemView.findViewById(R.id.app_icon);
            mAppText = itemView.findViewById(R.id.app_name);
            mSelectState = itemView.findViewById(R.id.app_state);
            mAppSelectBtn = itemView.findViewById(R.id.app_select_btn);
        }

        public void setListener(View.OnClickListener listener) {
            mAppSelectBtn.setOnClickListener(listener);
        }
    }

    public ApplistViewAdapter(Context context, List<AppInfo> list, View.OnClickListener listener) {
        mContext = context;
        mAppList = list;
        mListener = listener;
    }


    @NonNull
    @Override
    public AppHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.app_item, viewGroup, false);
        return new AppHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull AppHolder viewHolder, int position) {
        viewHolder.mAppIcon.setImageDrawable(mAppList.get(position).appIcon);
        viewHolder.mAppText.setText(mAppList.get(position).strAppName);
        viewHolder.mSelectState.setChecked(mAppList.get(position).isSelected);
        // The tag and listener are set on every bind because a recycled row can be showing a
        // different position.
        viewHolder.mAppSelectBtn.setTag(mAppList.get(position).strPackageName);
        viewHolder.setListener(mListener);
    }

    @Override
    public int getItemCount() {
        // Reads the shared list directly, so its size changes only show after the caller notifies.
        return mAppList.size();
    }
}

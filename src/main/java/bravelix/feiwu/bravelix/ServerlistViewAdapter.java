/*
 * Binds the activity's ServerInfo list to RecyclerView rows. Each row shows the region's icon and
 * name, a radio button reflecting the selected flag, and a select button carrying its position as
 * a tag. A single click listener from the activity serves every row and reads that tag to learn
 * which entry was picked.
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

public class ServerlistViewAdapter  extends RecyclerView.Adapter<ServerlistViewAdapter.ServerHolder>{

    private List<ServerInfo> serverList;
    private View.OnClickListener mListener;
    private Context mContext;
    public ServerlistViewAdapter(Context context, List<ServerInfo> serverList, View.OnClickListener listener){
        this.mContext = context;
        this.serverList = serverList;
        this.mListener = listener;
    }
    @NonNull
    @Override
    public ServerHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflates each row with the stored context; parent is passed but the view is not
        // attached, because RecyclerView adds the view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.server_item, parent, false);
        return new ServerHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ServerHolder holder, int position) {
        // Icon and name are resource ids, so the drawable is placed left of the text and setText
        // resolves the string.
        holder.mRegionText.setCompoundDrawablesWithIntrinsicBounds(serverList.get(position).getRegionIcon(), 0, 0, 0);
        holder.mRegionText.setText(serverList.get(position).getRegionName());
        holder.mSelectState.setChecked(serverList.get(position).isSelected());
        // Reset on every bind because holders are reused for other positions.
        holder.mServerSelectBtn.setTag(position);
        holder.setListener(mListener);
    }

    @Override
    public int getItemCount() {
        return serverList.size();
    }

    /**
     * Caches the three row views so that binding avoids repeated findViewById calls.
     */
    public static class ServerHolder extends RecyclerView.ViewHolder{
        private TextView mRegionText;
        private RadioButton mSelectState;
        private ImageView mServerSelectBtn;

        public ServerHolder(View itemView){
            super(itemView);
            mRegionText = itemView.findViewById(R.id.server_name);
            mSelectState = itemView.findViewById(R.id.select_state);
            mServerSelectBtn = itemView.findViewById(R.id.server_select_btn);
        }
        public void setListener(View.OnClickListener listener){
            mServerSelectBtn.setOnClickListener(listener);
        }
    }
}

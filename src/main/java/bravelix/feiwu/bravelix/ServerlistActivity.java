/*
 * Lets the user pick a server region from a fixed list and hands the choice back to the caller.
 * The starting position arrives in the intent extras, is reset to 0 if out of range, and is marked
 * selected. Row clicks move the selection, and both the on-screen back control and the system back
 * key return the chosen URL, region code, icon, name and position with RESULT_OK. mCurPosition is
 * the only source of the returned choice, so it must stay a valid index into mServerlist.
 */
package bravelix.feiwu.bravelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class ServerlistActivity extends AppCompatActivity {

    ServerlistViewAdapter mAdapter;
    private int mCurPosition;
    private RecyclerView mRecyclerView;
    private List<ServerInfo> mServerlist = new ArrayList<>();

    public static final String ServerURLParam = "SERVER_URL";
    public static final String ServerRegionParam = "SERVER_REGION";
    public static final String ServerRegionNameParam = "SERVER_REGION_NAME";
    public static final String ServerRegionIconParam = "SERVER_REGION_ICON";
    public static final String ServerRegionPosParam = "SERVER_REGION_POSITION";
    public static final String ServerConectStatus = "SERVER_CONNECT_STATUS";
    public static final String ServerConnLeftTime = "SERVER_CONN_LEFTTIME";

    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.server_list);

        // Defaults to the first region when no extras are passed; getInt also yields 0 when the
        // key is missing.
        mCurPosition = 0;

        Bundle bundle = getIntent().getExtras();
        if(null != bundle)
        {
            mCurPosition = bundle.getInt(ServerlistActivity.ServerRegionPosParam);
        }

        mServerlist.add(new ServerInfo(R.string.us_region_http, "us", R.string.us_region_name, R.drawable.us, false));
        mServerlist.add(new ServerInfo(R.string.jp_region_http, "jp", R.string.jp_region_name, R.drawable.jp, false));

        // E.g. a stored position of 2 with two regions falls back to 0 instead of failing in get
        // below.
        if(mCurPosition >= mServerlist.size())
        {
            mCurPosition = 0;
        }
        // One entry stays selected at a time; the click listener keeps this by clearing every flag
        // before setting one.
        mServerlist.get(mCurPosition).setSelected(true);
        mRecyclerView = findViewById(R.id.server_recycler_view);

        View.OnClickListener serverSelectListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for(int i=0; i<mServerlist.size(); i++)
                {
                    mServerlist.get(i).setSelected(false);
                }
                // The adapter stores each row's position in the select button's tag.
                int position = (int)v.getTag();
                mCurPosition = position;
                mServerlist.get(position).setSelected(true);
                // Rebinds every row so the previously checked radio button unchecks.
                mAdapter.notifyDataSetChanged();
            }
        };
        // The adapter shares mServerlist, so setSelected changes show after notifyDataSetChanged
        // without copying the list.
        mAdapter = new ServerlistViewAdapter(this.getApplicationContext(), mServerlist, serverSelectListener);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mRecyclerView.setAdapter(mAdapter);

        View serverBackBtn = findViewById(R.id.serverlist_back);
        serverBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // regionHttp is a string resource id and is resolved here to the URL text; the
                // name and icon are passed as raw resource ids.
                String strURL = getResources().getString(mServerlist.get(mCurPosition).getRegionHttp());
                String strRegion = mServerlist.get(mCurPosition).getStrRegionID();
                intent.putExtra(ServerURLParam, strURL);
                intent.putExtra(ServerRegionParam, strRegion);
                intent.putExtra(ServerRegionIconParam, mServerlist.get(mCurPosition).getRegionIcon());
                intent.putExtra(ServerRegionPosParam, mCurPosition);
                intent.putExtra(ServerRegionNameParam, mServerlist.get(mCurPosition).getRegionName());
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        String strURL = getResources().getString(mServerlist.get(mCurPosition).getRegionHttp());
        String strRegion = mServerlist.get(mCurPosition).getStrRegionID();
        intent.putExtra(ServerURLParam, strURL);
        intent.putExtra(ServerRegionParam, strRegion);
        intent.putExtra(ServerRegionIconParam, mServerlist.get(mCurPosition).getRegionIcon());
        intent.putExtra(ServerRegionPosParam, mCurPosition);
        intent.putExtra(ServerRegionNameParam, mServerlist.get(mCurPosition).getRegionName());
        // The result must be set before the activity finishes, so these calls come before
        // super.onBackPressed.
        setResult(RESULT_OK, intent);
        finish();

        super.onBackPressed();
    }
}

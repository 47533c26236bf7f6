/*
 * Shows a spinning loading icon while a background thread lists every installed package except
 * this app, then swaps in a RecyclerView of those apps. The caller passes an exclude list of
 * package names in the intent extras under AppExcludeList. An app starts selected when it is
 * absent from that list. Tapping a row's select button flips that app's selection and removes its
 * package from, or adds it to, the exclude list. Going back returns the edited list to the caller
 * as a RESULT_OK result under the same key.
 */
package bravelix.feiwu.bravelix;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ApplistActivity extends AppCompatActivity {
    private RecyclerView mRecyclerView = null;
    private ApplistViewAdapter mAdapter = null;
    private ObjectAnimator mAnimator = null;
    /**
     * Filled by the loader thread, then handed to the adapter, which keeps this same list, so
     * edits here show after notifyDataSetChanged.
     */
    private List<AppInfo> mApplist = new ArrayList<>();
    /**
     * Never null once onCreate has run, and edited in place by row taps before being returned.
     */
    private ArrayList<String> mExcludeAppList = null;
    public static final String AppExcludeList = "APPEXCLUDELIST";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The loading layout stays up until the loader thread replaces it with app_list.
        setContentView(R.layout.loading);

        Bundle bundle = getIntent().getExtras();
        if (bundle !=null) {
            mExcludeAppList = bundle.getStringArrayList(AppExcludeList);
        }
        if (mExcludeAppList == null) {
            mExcludeAppList = new ArrayList<>();
        }

        ImageView imageView=findViewById(R.id.loading_icon);
        LayerDrawable layerDrawable=(LayerDrawable)imageView.getDrawable();
        RotateDrawable rotateDrawable=(RotateDrawable)layerDrawable.getDrawable(0);
        // Drives the rotate drawable's level from 0 to 10000 once per second, repeated up to 10000
        // times, so the icon spins until the list is ready.
        mAnimator=ObjectAnimator.ofInt(rotateDrawable,"level",0,10000);
        mAnimator.setDuration(1000);
        mAnimator.setRepeatCount(10000);
        mAnimator.start();

        // Loading labels and icons for every package can be slow, so it runs off the UI thread,
        // and only the view changes are posted back.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                String strSelf = getPackageName();
                List<PackageInfo> packageInfoList = getPackageManager().getInstalledPackages(0);
                for (int i = 0; i < packageInfoList.size(); i++){
                    PackageInfo packageInfo = packageInfoList.get(i);
                    if (packageInfo.packageName.equals(strSelf)) {
                        continue;
                    }

                    AppInfo app = new AppInfo();
                    app.strAppName = packageInfo.applicationInfo.loadLabel(getPackageManager()).toString();
                    app.appIcon = packageInfo.applicationInfo.loadIcon(getPackageManager());
                    app.strPackageName = packageInfo.packageName;

                    // Selected means the package is not in the exclude list, for example an app
                    // the caller never excluded starts checked.
                    app.isSelected = mExcludeAppList.indexOf(packageInfo.packageName) < 0;

                    mApplist.add(app);
                }

                ApplistActivity.this.runOnUiThread(new  Runnable(){
                    @Override
                    public void run() {
                        View.OnClickListener listener = new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                String strPackageName = (String)view.getTag();
                                for (int i = 0; i < mApplist.size(); i++) {
                                    // Compares references; it matches because the tag is the same
                                    // String object that the adapter took from this list.
                                    if (mApplist.get(i).strPackageName == strPackageName) {
                                        mApplist.get(i).isSelected = !mApplist.get(i).isSelected;
                                        // Selecting removes the package from the exclude list, and
                                        // deselecting adds it only if it is absent, so repeated
                                        // taps never create duplicates.
                                        if (mApplist.get(i).isSelected) {
                                            mExcludeAppList.remove(strPackageName);
                                        } else {
                                            if (mExcludeAppList.indexOf(strPackageName) < 0){
                                                mExcludeAppList.add(strPackageName);
                                            }
                                        }
                                        break;
                                    }
                                }
                                mAdapter.notifyDataSetChanged();
                            }
                        };

                        // The spinner is stopped before its layout is replaced.
                        mAnimator.cancel();
                        mAnimator = null;

                        setContentView(R.layout.app_list);
                        mRecyclerView = findViewById(R.id.app_recycler_view);
                        mAdapter = new ApplistViewAdapter(getApplicationContext(), mApplist, listener);
                        mRecyclerView.setLayoutManager(new LinearLayoutManager(ApplistActivity.this));
                        mRecyclerView.setAdapter(mAdapter);
                        findViewById(R.id.applist_back).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                onBackPressed();
                            }
                        });
                    }
                });
            }
        });
        thread.start();
    }

    @Override
    public void onBackPressed(){
        // The in-app back button also comes here, so both ways out hand the edited exclude list
        // back before finishing.
        Intent intent = new Intent();
        intent.putStringArrayListExtra(AppExcludeList, mExcludeAppList);
        setResult(Activity.RESULT_OK, intent);
        finish();
        super.onBackPressed();
    }
}

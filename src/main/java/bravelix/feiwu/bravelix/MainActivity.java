/*
 * Runs the main screen of a VPN client: it picks a server region and an app exclusion list, starts
 * or stops the VPN service, and shows connection status, a countdown of remaining session time and
 * ads. A connect click asks the system for VPN consent, then binds CrossVpnService and calls
 * doStartVPN, while a spinning animation marks the connecting state. The service reports back
 * through local broadcasts, which set mIsConnected, reset the session to one hour and redraw the
 * status. A one-second timer counts that session down, stops the VPN at zero and shows ads on a
 * cooldown. Ad rewards add seconds to the countdown, and the region and exclusion list are kept in
 * the activity's private preferences across launches.
 */
package bravelix.feiwu.bravelix;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RotateDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ads.util.AdMob;
import com.ads.util.IAdmobCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {
    public static final String TAG = "CrossVPN";
    public static final String REGIONKEY = "REGIONKEY";
    public static final String REGIONNAMEKEY = "REGIONNAMEKEY";
    public static final String REGIONICONKEY = "REGIONICONKEY";
    public static final String REGIONPOSKEY = "REGIONPOSKEY";
    public static final String URLKEY = "URLKEY";
    public static final String AppFilterKey = "APPFILTERKEY";
    public static final String START_ACTIVITY = "StartActivity.MainActivity";
    /**
     * Request codes that let onActivityResult tell VPN consent, server selection and app filter
     * selection apart.
     */
    private static final int PREPARE_VPN_SERVICE = 70;
    private static final int SELECT_SERVER = 71;
    private static final int SELECT_APPFILTER = 72;
    /**
     * Runs checkTimeout once a second while the activity lives; it is cancelled in onDestroy.
     */
    Timer mCountdownTimer;
    /**
     * Non-null only while a connection attempt is in progress; the connect click and
     * updateServerInfo both read it as the "connecting" flag.
     */
    private ObjectAnimator mAnimator;
    private String mCurrentHttpUrl = "http://203.0.113.1:9999/reqtoken";
    private String mCurrentRegion = "us";
    private int mCurrentRegionName = R.string.us_region_name;
    private int mCurrentRegionIcon = R.drawable.us;
    /**
     * Index of the chosen region in the server list, sent to ServerlistActivity so it can mark the
     * current choice, and compared on return to detect a region change.
     */
    private int mRegionPosition = 0;
    private boolean mIsConnected = false;
    private CrossVpnService mCrossService;
    /**
     * Set once the service has been bound, so that onDestroy only unbinds a connection that
     * actually exists.
     */
    private boolean mCanUnbind;
    /**
     * Seconds of session left; set to 3600 on connect, reduced by one each timer tick and raised
     * by ad rewards.
     */
    private int mLeftSecond;
    /**
     * Ad rewards are refused once the remaining time reaches this value, so after a fresh
     * 3600-second session the add-time button stays gray for the first 2100 seconds, until 1500
     * are left.
     */
    private int mMaxSecondCanAddTime = 1500; // second
    private int mRtt = 0; // rtt time
    private int mAdsShowCD = 0; // 显示广告的CD
    /**
     * Package names the user picked in ApplistActivity; passed to the service on every start and
     * stored as a string set.
     */
    private ArrayList<String> mAppFilterList = new ArrayList<String>();
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The first bind reaches here and starts the VPN right away with the current server
            // URL, region and filter list; later starts go straight to the held service from
            // onActivityResult.
            mCrossService = ((CrossVpnService.CrossBinder) service).getService();
            // 获取Service对象，会执行CrossVpnService里的getService
            mCrossService.doStartVPN(mCurrentHttpUrl, mCurrentRegion, mAppFilterList);
            mCanUnbind = true;
        }
        @Override
        public void onServiceDisconnected(ComponentName className) {
            mCrossService = null;
        }
    };

    private AdMob mAdmob;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        LinearLayout layout = findViewById(R.id.mainLayout);
        
        // Ad wrapper tied to the main layout; its readiness checks decide which ad, if any, each
        // button or timer tick shows.
        mAdmob = new AdMob(this, layout, false, true);
        mAdmob.InitAdMob("ADMOB_APP_ID","ADMOB_AD_UNIT_ID_1",
                "ADMOB_AD_UNIT_ID_2","ADMOB_AD_UNIT_ID_3");

        // Callback from admob
        mAdmob.setAdmobCallback(new IAdmobCallback(){
            @Override
            public void onInterstitialClose() {
                // The ad callbacks may fire off the UI thread, so the time change and the toast
                // are posted to it.
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Closing an interstitial grants a fixed 1800 seconds (30 minutes), and
                        // the toast shows that same amount.
                        mLeftSecond += 60 * 30;
                        String txt = getResources().getString(R.string.reward_text)+ Integer.toString(60*30) + getResources().getString(R.string.reward_unit);
                        showToast(txt);
                    }
                });
            }

            @Override
            public void onInterstitialClick() {
            }

            @Override
            public void onInterstitialShow() {
            }

            @Override
            public void onRewardedVideoComplete(String adUnitId, final int reward) {
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A finished rewarded video adds the reward amount reported by the ad
                        // callback, so a reward of 600 adds ten minutes.
                        mLeftSecond += reward;
                        String txt = getResources().getString(R.string.reward_text)+ Integer.toString(reward) + getResources().getString(R.string.reward_unit);
                        showToast(txt);
                    }
                });
            }

            @Override
            public void onRewardedViceoClose() {
            }
        });

        // load in last time used server config parms
        SharedPreferences preferences = getPreferences(MODE_PRIVATE);
        // Stored settings are only read when a URL was saved, which happens together with all the
        // other region fields after a server pick, so either all defaults or all stored values are
        // used.
        if (preferences.getString(URLKEY, null) != null) {
            mCurrentHttpUrl = preferences.getString(URLKEY, mCurrentHttpUrl);
            mCurrentRegion = preferences.getString(REGIONKEY, mCurrentRegion);
            mCurrentRegionName = preferences.getInt(REGIONNAMEKEY, mCurrentRegionName);
            mCurrentRegionIcon = preferences.getInt(REGIONICONKEY, mCurrentRegionIcon);
            mRegionPosition = preferences.getInt(REGIONPOSKEY, mRegionPosition);
        }

        // 获取LocalBroadcastManager实例
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter(CrossVpnService.SEND_TOACTIVITY);
        // Receives status codes from CrossVpnService; the matching unregister is in onDestroy.
        localBroadcastManager.registerReceiver(mMessageReceiver, intentFilter);

        updateServerInfo();

        // add time button
        findViewById(R.id.add_time_btn).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Time can only be added during a session; the rewarded video wins over
                        // the interstitial when both are ready.
                        if (!mIsConnected) {
                            return;
                        }
                        if (mLeftSecond >= mMaxSecondCanAddTime) {
                            showToast(getResources().getString(R.string.toomuch_time));
                            return;
                        }

                        if (mAdmob.IsRewardedVideoReady()) {
                            mAdmob.playRewardAds();
                        }
                        else if (mAdmob.IsInterstitialReady()) {
                            mAdmob.ShowInterstitialAd();
                        } else {
                            showToast(getResources().getString(R.string.no_adunit_text));
                        }
                    }
                });


        // 分享
        findViewById(R.id.open_share).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent textIntent = new Intent();
                        textIntent.setAction(Intent.ACTION_SEND);
                        textIntent.putExtra(Intent.EXTRA_TEXT, getResources().getText(R.string.share_content));
                        textIntent.setType("text/plain");
                        startActivity(Intent.createChooser(textIntent, getResources().getText(R.string.send_to)));
                    }
                });

        // app filter
        mAppFilterList = new ArrayList<String>();
        Set<String> tmplist = preferences.getStringSet(AppFilterKey,
                new HashSet<String>());
        for ( String pkg  : tmplist) {
            mAppFilterList.add(pkg);
        }

        findViewById(R.id.open_appfilter).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The app filter screen is refused below Android 5.0 (API 21).
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            showToast(getResources().getString(R.string.android_low));
                            return;
                        }
                        if (mAdmob.IsInterstitialReady()) {
                            mAdmob.ShowInterstitialAd();
                        }
                        // Start the select activity
                        Intent appListIntent = new Intent(MainActivity.this, ApplistActivity.class);
                        appListIntent.putStringArrayListExtra(ApplistActivity.AppExcludeList, mAppFilterList);
                        startActivityForResult(appListIntent, SELECT_APPFILTER);
                    }
                });

        // Server list button
        findViewById(R.id.open_server_list).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mAdmob.IsInterstitialReady()) {
                            mAdmob.ShowInterstitialAd();
                        }
                        // Start the select activity
                        Intent serverListIntent = new Intent(MainActivity.this, ServerlistActivity.class);
                        serverListIntent.putExtra(ServerlistActivity.ServerRegionPosParam, mRegionPosition);
                        startActivityForResult(serverListIntent, SELECT_SERVER);
                    }
                });

        // connect button
        findViewById(R.id.click_connect).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // One button serves as connect and disconnect: when connected it asks the
                        // service to stop and waits for its broadcast to update the screen, and
                        // while an attempt is running further clicks are ignored.
                        if (mIsConnected) {
                            if (mCrossService != null) {
                                mCrossService.doStopVPN();
                            }
                            return;
                        }
                        // connecting in progress
                        else if (mAnimator != null) {
                            // don't do anything
                            return;
                        }
                        Intent intent;
                        try {
                            // VpnService.prepare returns an intent when the user must still grant
                            // VPN consent, and null when consent was already given.
                            intent = CrossVpnService.prepare(MainActivity.this);
                        } catch (IllegalStateException e) {
                            Log.d(TAG, "prepare vpn error:" + e);
                            return;
                        }
                        if (intent != null) {
                            startActivityForResult(intent, PREPARE_VPN_SERVICE);
                        } else {
                            // With consent already granted the result handler is called directly,
                            // so both paths go through the same bind-or-start logic.
                            onActivityResult(PREPARE_VPN_SERVICE, Activity.RESULT_OK, null);
                        }

                        // start circle progress animation
                        final ImageView imageBtn = findViewById(R.id.connecting_progress);
                        imageBtn.setVisibility(View.VISIBLE);
                        RotateDrawable rotateDrawable = (RotateDrawable)((LayerDrawable) imageBtn.getDrawable()).getDrawable(0);
                        // Animating the RotateDrawable level from 0 to 10000 turns it once per
                        // second, and the repeat count keeps it spinning until a broadcast or a
                        // refused consent cancels it.
                        mAnimator = ObjectAnimator.ofInt(rotateDrawable, "level", 0, 10000);
                        mAnimator.setDuration(1000);

                        mAnimator.setRepeatCount(10000);
                        mAnimator.start();
                        // Runs after mAnimator is set, so the status text now shows the connecting
                        // state.
                        updateServerInfo();
                        if (mAdmob.IsInterstitialReady()) {
                            mAdmob.ShowInterstitialAd();
                        }

                        //add animation listener
                        mAnimator.addListener (new Animator.AnimatorListener () {
                            @Override
                            public void onAnimationStart(Animator animation) {
                                imageBtn.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                imageBtn.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                                imageBtn.setVisibility(View.INVISIBLE);
                                Log.v("animation", "onAnimationCancel");
                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }
                        });
                    }
                });

        // mIsConnected is still false on a fresh create, so both progress images start hidden
        // here.
        if (mIsConnected) {
            findViewById(R.id.connecting_progress).setVisibility(View.INVISIBLE);
            findViewById(R.id.connected_progress).setVisibility(View.VISIBLE);
        }
        else {
            findViewById(R.id.connecting_progress).setVisibility(View.INVISIBLE);
            findViewById(R.id.connected_progress).setVisibility(View.INVISIBLE);
        }

        // count down timer
        mCountdownTimer = new Timer();
        // TimerTask runs on a background thread, so the view work in checkTimeout is posted to the
        // UI thread; the first tick comes after one second, then one every second.
        mCountdownTimer.scheduleAtFixedRate(new TimerTask() {
            @Override
            public void run() {
                // call it on UI thread
                MainActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        checkTimeout();
                    }
                });
            }
        }, 1000, 1000);
    }

    /**
     * BIND_AUTO_CREATE creates the service if needed; on success onServiceConnected starts the
     * VPN.
     */
    void doBindService() {
        // Establish a connection with the service.
        if (!bindService(new Intent(MainActivity.this,
                CrossVpnService.class), mConnection, Context.BIND_AUTO_CREATE)) {
            Log.e(TAG, "Error: The requested service doesn't " + "exist, or this client isn't allowed access to it.");
        }
    }

    void doUnbindService() {
        if (mCanUnbind) {
            unbindService(mConnection);
            mCanUnbind = false;
        }
    }

    @Override
    protected void onDestroy() {
        // The timer, the broadcast receiver and the service binding are released before the
        // activity goes away, so no callback touches a destroyed activity.
        if (mCountdownTimer != null) {
            mCountdownTimer.cancel();
        }
        // unregister receiver
        LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(this);
        localBroadcastManager.unregisterReceiver(mMessageReceiver);
        doUnbindService();

        super.onDestroy();
    }

    /**
     * Called on every connected timer tick; once an interstitial or rewarded video is shown the
     * cooldown becomes 300, which skips the next 300 ticks, so ads come about every 301 seconds.
     * If neither is ready, every tick tries again.
     */
    public void showAds() {
        if ( mAdsShowCD-- > 0) {
            return;
        }

        if (mAdmob.IsBannerReady()) {
            mAdmob.ShowBanner(true);
        }

        if (mAdmob.IsInterstitialReady()) {
            mAdmob.ShowInterstitialAd();
            mAdsShowCD = 300;
        }
        else if (mAdmob.IsRewardedVideoReady()) {
            mAdmob.playRewardAds();
            mAdsShowCD = 300;
        }
    }

    /**
     * While disconnected it only hides the add-time button. While connected it counts one second
     * down, stops the VPN at zero, and otherwise shows the time left with a gray icon when no ad
     * is ready or the 1500-second cap is reached.
     */
    public void checkTimeout() {
        if (!mIsConnected) {
            TextView btn = findViewById(R.id.add_time_btn);
            btn.setVisibility(View.INVISIBLE);
            return;
        }
        mLeftSecond--;
        // Hitting zero only asks the service to stop; mIsConnected stays true until the
        // CONNECT_FAIL broadcast arrives, so the timeout toast can repeat on the ticks before it.
        if (mLeftSecond <= 0) {
            if (mCrossService != null) {
                mCrossService.doStopVPN();
            }
            showToast(getResources().getString(R.string.connecton_timeout));
            return;
        }
        boolean cannotAddTime = (!mAdmob.IsInterstitialReady() && !mAdmob.IsRewardedVideoReady()) || mLeftSecond >= mMaxSecondCanAddTime;
        TextView btn = findViewById(R.id.add_time_btn);
        btn.setVisibility(View.VISIBLE);
        btn.setCompoundDrawablesWithIntrinsicBounds(cannotAddTime ? R.drawable.ic_add_gray_24dp : R.drawable.ic_add_black_24dp, 0, 0, 0);
        btn.setText(getResources().getText(R.string.left_text) + Integer.toString(mLeftSecond));

        showAds();
    }

    /**
     * Builds a long toast from a custom layout, placed 300 pixels below the top of the screen.
     */
    private void showToast(String txt) {
        LayoutInflater inflater=getLayoutInflater();

        View layout = inflater.inflate(R.layout.toast_layout,
                findViewById(R.id.toast_root));

        TextView text = layout.findViewById(R.id.toast_text);
        text.setText(txt);
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.TOP, 0, 300);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }


    /**
     * Draws the region icon and name, then picks one of three states: connected (with the
     * round-trip time once it is known), connecting (an animator exists) or disconnected, each
     * with its own text color and button label.
     */
    private void updateServerInfo() {
        TextView txt = findViewById(R.id.cur_server);
        txt.setCompoundDrawablesWithIntrinsicBounds(mCurrentRegionIcon, 0, 0, 0);
        txt.setText(mCurrentRegionName);

        TextView desc = findViewById(R.id.connect_status_desc);
        TextView btnview = findViewById(R.id.click_connect_btn);
        String txtstr;
        int colorid = 0;
        if (mIsConnected) {
            txtstr = getResources().getString(R.string.connected_text) + "-" + getResources().getString(mCurrentRegionName);
            if (mRtt > 0) {
                txtstr +=  "(" + Integer.toString(mRtt) + "ms)";
            }
            colorid = R.color.connected_text_color;
            btnview.setText(R.string.click_disconnect);
        }
        else {
            if (mAnimator == null) {
                txtstr = getResources().getString(R.string.disconnect_text) + "-" + getResources().getString(mCurrentRegionName);
                colorid = R.color.disconnect_text_color;
            } else {
                txtstr = getResources().getString(R.string.connecting_text) + "-" + getResources().getString(mCurrentRegionName);
                colorid = R.color.connecting_text_color;
            }
            btnview.setText(R.string.click_connect);
        }
        desc.setText(txtstr);
        desc.setTextColor(ContextCompat.getColor(this, colorid));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // If consent was refused, the spinner started by the connect click is cancelled and
        // cleared so the screen goes back to disconnected. If it was granted, a held service is
        // started directly; otherwise binding starts it in onServiceConnected.
        if (PREPARE_VPN_SERVICE == requestCode) {
            if (resultCode != RESULT_OK) {
                // discard previous animation
                if (mAnimator != null) {
                    mAnimator.cancel();
                    mAnimator = null;
                }
                updateServerInfo();
            } else {
                if (mCanUnbind || mCrossService != null) {
                    mCrossService.doStartVPN(mCurrentHttpUrl, mCurrentRegion, mAppFilterList);
                } else {
                    doBindService();
                }
            }
        }
        else if (SELECT_SERVER == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                mCurrentHttpUrl = b.getString(ServerlistActivity.ServerURLParam);
                mCurrentRegion = b.getString(ServerlistActivity.ServerRegionParam);
                mCurrentRegionIcon = b.getInt(ServerlistActivity.ServerRegionIconParam);
                mCurrentRegionName = b.getInt(ServerlistActivity.ServerRegionNameParam);
                int newpos = b.getInt(ServerlistActivity.ServerRegionPosParam);
                // Picking a different region stops a running VPN, and the new region is used on
                // the next connect. Picking the same position leaves the connection as it is.
                if (newpos != mRegionPosition && mCrossService != null) {
                    mCrossService.doStopVPN();
                }
                mRegionPosition = newpos;
                updateServerInfo();

                // save in preference
                SharedPreferences pref = getPreferences( MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                edit.putString(URLKEY, mCurrentHttpUrl);
                edit.putString(REGIONKEY, mCurrentRegion);
                edit.putInt(REGIONNAMEKEY, mCurrentRegionName);
                edit.putInt(REGIONICONKEY, mCurrentRegionIcon);
                edit.putInt(REGIONPOSKEY, mRegionPosition);
                // All five region fields are written together, which keeps the all-or-nothing load
                // in onCreate consistent.
                edit.commit();
            }
        }
        else if (SELECT_APPFILTER == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                Bundle b = data.getExtras();
                // A result without the list is treated as an empty exclusion list.
                mAppFilterList = b.getStringArrayList(ApplistActivity.AppExcludeList);
                if (mAppFilterList == null) {
                    mAppFilterList = new ArrayList<String>();
                }
                // save in preference
                SharedPreferences pref = getPreferences( MODE_PRIVATE);
                SharedPreferences.Editor edit = pref.edit();
                // Stored as a set, so duplicate package names collapse to one entry.
                Set<String> toCommit = new HashSet<String>();
                for (int i = 0; i < mAppFilterList.size(); i++) {
                    toCommit.add(mAppFilterList.get(i));
                }
                edit.putStringSet(AppFilterKey, toCommit).commit();
            }
        }
    }

    // broadcast message from service
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // getInt returns 0 when no code is present; each status code redraws the screen
            // through updateServerInfo.
            int code = intent.getExtras().getInt("code");
            if (code == CrossVpnService.CONNECT_SUCCESS) { // connected
                if (mAnimator != null) {
                    // On success the spinner is cancelled but mAnimator keeps its value, so the
                    // connect click stays blocked until a CONNECT_FAIL clears it.
                    mAnimator.cancel();
                }
                findViewById(R.id.connected_progress).setVisibility(View.VISIBLE);
                mIsConnected = true;
                mLeftSecond = 60 * 60;  // left 3600 seconds after connected
                updateServerInfo();
            } else if (code == CrossVpnService.CONNECT_FAIL) { //disconnect
                if (mAnimator != null) {
                    mAnimator.cancel();
                    mAnimator = null;
                }
                findViewById(R.id.connected_progress).setVisibility(View.INVISIBLE);
                mIsConnected = false;
                updateServerInfo();
            } else if (code == CrossVpnService.CONNECT_RTT) { //rtt
                // Only the round-trip time in milliseconds changes; updateServerInfo shows it
                // after the region name while connected.
                mRtt = intent.getExtras().getInt("RTT");
                updateServerInfo();
            }
        }
    };
}

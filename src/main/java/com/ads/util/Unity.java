/*
 * Wraps Unity Ads rewarded video for one activity. The constructor first asks a server, through
 * HttpHelper, for an app id and placement, and on success these replace the ones passed in. Only
 * inside that response callback is the SDK initialized. Finish events for the current placement go
 * to one of three targets chosen by the flags: "EZAds" engine messages, the native methods, or an
 * IUnityCallback set with setUnityCallback. A completed ad reports complete then close, and any
 * other finish state reports only close.
 */
package com.ads.util;

import android.app.Activity;
import android.util.Log;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Unity {
    private static final String TAG = "AdCollection:Unity";

    private Activity _activity;
    private String mAppId;
    private String mPlacement;
    private boolean mIsForUnity;
    /**
     * When true, results go to mUnityCallback and mIsForUnity is not consulted.
     */
    private boolean mIsForApp;
    /**
     * Becomes true once the server has supplied ids, after which setCurrentPlacement is ignored.
     */
    private boolean mUseNetworkApp;
    private HttpHelper mHttpHelper;
    private IUnityCallback mUnityCallback;

    public Unity(Activity activity, String appId, String placement, boolean isForUnity, boolean isForApp){
        Log.d(TAG,"UnityAds Init:"+appId);
        _activity = activity;
        mAppId = appId;
        mPlacement = placement;
        mIsForUnity = isForUnity;
        mIsForApp = isForApp;
        mUseNetworkApp = false;
        mHttpHelper = new HttpHelper(activity);
        HashMap<String, String> paramDic = new HashMap<String, String>();
        paramDic.put("adplatform", "Unity");
        String url = mHttpHelper.MakeHttpUrl("valid", paramDic);
        mHttpHelper.RequestUrl(url, new IAdsListener() {
            @Override
            public void OnResponse(boolean success, JSONObject json) {
                // On failure the constructor's appId and placement are kept, and initialization
                // still runs below.
                if(success){
                    try {
                        mAppId = json.getString("appid");
                        // A missing or JSON-null "placement" falls back to "rewardedVideo".
                        if(!json.isNull("placement"))
                        {
                            mPlacement = json.getString("placement");
                        }
                        else {
                            mPlacement = "rewardedVideo";
                        }
                        // Reached only if no JSONException was thrown. If "placement" throws after
                        // "appid" was read, mAppId is already replaced but this flag stays false.
                        mUseNetworkApp = true;
                        Log.d(TAG, "overide Unity appid:" + mAppId);
                    } catch (JSONException e) {
                    }
                }
                UnityAds.initialize(_activity, mAppId, new IUnityAdsListener() {
                    @Override
                    public void onUnityAdsReady(String s) {
                        Log.d(TAG,"UnityAds Ready:"+s);
                    }

                    @Override
                    public void onUnityAdsStart(String s) {
                        Log.d(TAG,"UnityAds Start");
                    }

                    @Override
                    public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {
                        // mPlacement is read when the ad finishes, so changing it between show and
                        // finish drops that event.
                        if(!s.equals(mPlacement)){
                            return;
                        }
                        Log.d(TAG,"UnityAds Finish:"+s+ " state:"+finishState);
                        if(finishState == UnityAds.FinishState.COMPLETED){
                            if(!mIsForApp){
                                if(mIsForUnity){
                                    UnityPlayer.UnitySendMessage("EZAds", "OnRewardedVideoFinish", "Unity");
                                    UnityPlayer.UnitySendMessage("EZAds", "OnRewardedVideoClosed", "Unity");
                                }
                                else {
                                    nativePlayRewardedComplete();
                                    nativePlayRewardedClose();
                                }
                            }
                            else {
                                // With no callback set, finish events in app mode are dropped.
                                if(mUnityCallback != null){
                                    mUnityCallback.onRewardedVideoComplete();
                                    mUnityCallback.onRewardedVideoClose();
                                }
                            }
                        }
                        else {
                            if(!mIsForApp){
                                if(mIsForUnity){
                                    UnityPlayer.UnitySendMessage("EZAds", "OnRewardedVideoClosed", "Unity");
                                }
                                else {
                                    nativePlayRewardedClose();
                                }
                            }
                            else {
                                if(mUnityCallback != null){
                                    mUnityCallback.onRewardedVideoClose();
                                }
                            }
                        }

                    }

                    @Override
                    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
                        Log.d(TAG, "UnityAds Error:" + s);
                    }
                });
            }

        });
    }

    public void setUnityCallback(IUnityCallback unityCallback){
        this.mUnityCallback = unityCallback;
    }

    public boolean IsRewardedVideoReady(){
        return UnityAds.isReady(mPlacement);
    }

    public void setCurrentPlacement(String placement){
        // Server configuration wins: once applied, the caller's placement is discarded.
        if(mUseNetworkApp){
            return ;
        }
        mPlacement = placement;
    }

    public void PlayRewardVideo(){
        // Readiness is checked on the calling thread before posting. If the placement is not
        // ready, nothing is shown and no callback fires.
        if (UnityAds.isReady(mPlacement)) {
            _activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UnityAds.show(_activity, mPlacement);
                }
            });
        }
    }

    /**
     * Implemented in native code and called only when both mIsForApp and mIsForUnity are false.
     */
    public native void nativePlayRewardedComplete();
    public native void nativePlayRewardedClose();
}

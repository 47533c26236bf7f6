/*
 * Connects the static Chartboost SDK to one activity and reports ad events either to the Unity
 * "EZAds" object through UnitySendMessage or to native methods, depending on mIsForUnity. The
 * constructor sends a "valid" request through HttpHelper. Its callback may replace the app id and
 * signature, then starts the SDK, calls onCreate, repeats onStart if OnStart ran first, and
 * installs the delegate. The delegate's cache callbacks set the ready flags, and the show methods
 * clear them.
 */
package com.ads.util;

import android.app.Activity;
import android.util.Log;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps the static Chartboost SDK for one activity. The SDK is started only after the "valid"
 * server request answers, so every lifecycle call is held back until mIsCreated is set.
 */
public class ChartBoost
{
	/**
	 * Log tag shared by every log line in this class.
	 */
	public static final String TAG = "AdCollection:ChartBoost";

	// chartboost
	private String mAppId;
	private String mAppSignature;
	/**
	 * Set true by didCacheInterstitial and cleared by ShowInterstitalAds; a load failure leaves it
	 * unchanged.
	 */
	private boolean mIsInterstitialReady;
	/**
	 * Set true by didCacheRewardedVideo and cleared by PlayRewardedVideo; a load failure leaves it
	 * unchanged.
	 */
	private boolean mIsRewardedVideoReady;
	private Activity _activity;
	/**
	 * Remembers that OnStart ran, so the response callback can still forward onStart if the SDK is
	 * created afterwards.
	 */
	private boolean mIsStarted;
	/**
	 * Set only inside the response callback, after onCreate; onStart, onResume, onPause, onStop
	 * and onDestroy are forwarded only while it is true.
	 */
	private boolean mIsCreated;
	private boolean mIsForUnity;
	private HttpHelper mHttpHelper;

	public ChartBoost(Activity activity, String appid, String appsignature, boolean isForUnity)
	{
		mIsInterstitialReady = false;
		mIsRewardedVideoReady = false;
		mIsStarted = false;
		mIsCreated = false;
		mIsForUnity = false;

		Log.d(TAG, "ChartBoost:Init ChartBoost:" + appid);
		_activity = activity;
		mAppId = appid;
		mAppSignature = appsignature;
		mIsForUnity = isForUnity;

		mHttpHelper = new HttpHelper(activity);

		// the server may override the app id and signature
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("adplatform", "ChartBoost");
		String url = mHttpHelper.MakeHttpUrl("valid", map);
		// The callback runs whether or not the request completed, so the SDK starts in both cases;
		// on failure the constructor's app id and signature are used.
		mHttpHelper.RequestUrl(url, new IAdsListener()
		{
			public void OnResponse(boolean iscompleted, JSONObject jsonObject)
			{
				if (iscompleted)
				{
					try
					{
						// If "appid" parses but "appsignature" throws, the new app id is kept
						// together with the constructor's signature.
						mAppId = jsonObject.getString("appid");
						mAppSignature = jsonObject.getString("appsignature");
						Log.d(TAG, "overide ChartBoost appid:" + mAppId);
					}
					catch (JSONException e)
					{
					}
				}

				Chartboost.startWithAppId(_activity, mAppId, mAppSignature);

				// onCreate must come before onStart; the flag is set right after so later
				// lifecycle calls are forwarded.
				Chartboost.onCreate(_activity);
				mIsCreated = true;

				// Covers the case where OnStart ran before the response arrived and skipped the
				// SDK call.
				if (mIsStarted)
				{
					Chartboost.onStart(_activity);
				}

				Chartboost.setDelegate(new ChartboostDelegate()
				{

					public void didInitialize()
					{
						Log.d(TAG, "chartboost intlize");
						// Caches both "Default" locations once and turns on auto caching, so new
						// ads load after they are shown.
						Chartboost.cacheInterstitial("Default");
						Chartboost.cacheRewardedVideo("Default");
						Chartboost.setAutoCacheAds(true);
					}

					public void didDisplayInterstitial(String location)
					{
						if (mIsForUnity)
						{
							UnityPlayer.UnitySendMessage("EZAds", "OnInterstitialShow", "Chartboost");
						}
						else
						{
							nativeInterstitialShow();
						}
					}

					public void didCacheInterstitial(String location)
					{
						Log.d(TAG, "ChartBoost: Cache Interstitial Success");

						mIsInterstitialReady = true;
					}

					public void didFailToLoadInterstitial(String location, CBError.CBImpressionError e)
					{
						Log.d(TAG, "ChartBoost: Load Interstitial Fail:" + e);
					}

					// Only dismiss reports a close to the listener; didCloseInterstitial below
					// only logs.
					public void didDismissInterstitial(String location)
					{

						Log.d(TAG, "ChartBoost: dismiss Interstitial(");
						if (mIsForUnity)
						{
							UnityPlayer.UnitySendMessage("EZAds", "OnInterstitialClose", "Chartboost");
						}
						else
						{
							nativeInterstitialClose();
						}
					}

					public void didCloseInterstitial(String location)
					{
						Log.d(TAG, "ChartBoost: close Interstitial(");
					}

					public void didClickInterstitial(String location)
					{
						if (mIsForUnity)
						{
							UnityPlayer.UnitySendMessage("EZAds", "OnInterstitialClicked", "Chartboost");
						}
						else
						{
							nativeInterstitialClick();
						}
					}

					public void didCacheRewardedVideo(String location)
					{
						Log.d(TAG, "ChartBoost: Cache RewardedVideo Success");
						mIsRewardedVideoReady = true;
					}

					public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError e)
					{
						Log.d(TAG, "ChartBoost: Cache RewardedVideo Fail:" + e);
					}

					public void didCompleteRewardedVideo(String location, int reward)
					{
						Log.d(TAG, "ChartBoost: Complete RewardedVideo:" + reward);
						if (mIsForUnity)
						{
							// The payload joins provider, location and reward with commas, e.g.
							// "Chartboost,Default,10" for a reward of 10.
							UnityPlayer.UnitySendMessage("EZAds", "OnRewardedVideoFinish", "Chartboost," + location + "," + reward);
						}
						else
						{
							nativePlayRewardedComplete(reward);
						}
					}

					public void didDismissRewardedVideo(String location)
					{
						Log.d(TAG, "ChartBoost: Dismiss RewardedVideo");
						if (mIsForUnity)
						{
							UnityPlayer.UnitySendMessage("EZAds", "OnRewardedVideoClosed", "Chartboost");
						}
						else
						{
							nativePlayRewardedClose();
						}
					}

					public void didCloseRewardedVideo(String location)
					{
						Log.d(TAG, "ChartBoost: Close RewardedVideo");
					}

					public void didClickRewardedVideo(String s)
					{
						Log.d(TAG, "ChartBoost: Click RewardedVideo");
					}

				});
			}
		});

	}

	/**
	 * The flag is set before the check, so a call made before the response is not lost.
	 */
	public void OnStart()
	{
		mIsStarted = true;
		if (mIsCreated)
		{
			Chartboost.onStart(_activity);
		}
	}

	public void onResume()
	{
		if (mIsCreated)
		{
			Chartboost.onResume(_activity);
		}
	}

	public void onPause()
	{
		if (mIsCreated)
		{
			Chartboost.onPause(_activity);
		}
	}

	public void onStop()
	{
		if (mIsCreated)
		{
			Chartboost.onStop(_activity);
		}
	}

	public void onDestroy()
	{
		if (mIsCreated)
		{
			Chartboost.onDestroy(_activity);
		}
	}

	/**
	 * Not gated by mIsCreated, so it reaches the SDK even before the response callback has started
	 * it.
	 */
	public void onBackPressed()
	{
		if (Chartboost.onBackPressed())
		{
			return;
		}
	}

	// ///////////////////////open api
	public boolean IsInterstitialReady()
	{
		return mIsInterstitialReady;
	}

	public boolean IsRewardedVideoReady()
	{
		return mIsRewardedVideoReady;
	}

	/**
	 * Shows without checking mIsInterstitialReady; the flag comes back only when auto caching
	 * fires didCacheInterstitial again.
	 */
	public void ShowInterstitalAds()
	{

		Chartboost.showInterstitial("Default");
		mIsInterstitialReady = false;
	}

	/**
	 * Unlike the interstitial path, this requests a new rewarded cache right after showing.
	 */
	public void PlayRewardedVideo()
	{
		Chartboost.showRewardedVideo("Default");
		mIsRewardedVideoReady = false;
		Chartboost.cacheRewardedVideo("Default");
	}

	// ///////////////////////open api end

	// ads callback
	public native void nativeInterstitialShow();

	public native void nativeInterstitialClose();

	public native void nativeInterstitialClick();

	public native void nativePlayRewardedClose();

	public native void nativePlayRewardedComplete(int reward);
}

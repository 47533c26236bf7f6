package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt here): only the members that
 * com.ads.util.ChartBoost calls. After start the delegate hears didInitialize, and after a cache
 * request cached, later on the main thread; shows report displayed, completed and dismissed.
 */
public class Chartboost
{
	private static final String TAG = "Chartboost";
	/** The stand-in's own reward for a watched rewarded video. */
	private static final int REWARD = 10;

	private static ChartboostDelegate sDelegate;
	private static boolean sAutoCache;

	public static void startWithAppId(Activity activity, String appId, String appSignature)
	{
		Log.d(TAG, "startWithAppId " + appId + " " + appSignature);
		later(new Runnable()
		{
			public void run()
			{
				if (sDelegate != null)
				{
					sDelegate.didInitialize();
				}
			}
		});
	}

	private static void later(Runnable report)
	{
		new Handler(Looper.getMainLooper()).post(report);
	}

	public static void setDelegate(ChartboostDelegate delegate)
	{
		sDelegate = delegate;
	}

	public static void setAutoCacheAds(boolean autoCache)
	{
		sAutoCache = autoCache;
	}

	public static void cacheInterstitial(final String location)
	{
		later(new Runnable()
		{
			public void run()
			{
				sDelegate.didCacheInterstitial(location);
			}
		});
	}

	public static void cacheRewardedVideo(final String location)
	{
		later(new Runnable()
		{
			public void run()
			{
				sDelegate.didCacheRewardedVideo(location);
			}
		});
	}

	public static void showInterstitial(String location)
	{
		sDelegate.didDisplayInterstitial(location);
		sDelegate.didDismissInterstitial(location);
		sDelegate.didCloseInterstitial(location);
		if (sAutoCache)
		{
			cacheInterstitial(location);
		}
	}

	public static void showRewardedVideo(String location)
	{
		sDelegate.didCompleteRewardedVideo(location, REWARD);
		sDelegate.didDismissRewardedVideo(location);
		sDelegate.didCloseRewardedVideo(location);
	}

	public static boolean onBackPressed()
	{
		return false;
	}

	public static void onCreate(Activity activity)
	{
		Log.d(TAG, "onCreate");
	}

	public static void onStart(Activity activity)
	{
		Log.d(TAG, "onStart");
	}

	public static void onResume(Activity activity)
	{
		Log.d(TAG, "onResume");
	}

	public static void onPause(Activity activity)
	{
		Log.d(TAG, "onPause");
	}

	public static void onStop(Activity activity)
	{
		Log.d(TAG, "onStop");
	}

	public static void onDestroy(Activity activity)
	{
		Log.d(TAG, "onDestroy");
	}
}

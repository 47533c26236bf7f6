package com.unity3d.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for Unity Ads (an ad service, not rebuilt here): only the members that
 * com.ads.util.Unity calls. Ready once initialized; a show reports start, then a completed finish.
 */
public class UnityAds
{
	public enum FinishState
	{
		ERROR, SKIPPED, COMPLETED
	}

	public enum UnityAdsError
	{
		NOT_INITIALIZED
	}

	private static IUnityAdsListener sListener;

	public static void initialize(Activity activity, String gameId, IUnityAdsListener listener)
	{
		Log.d("UnityAds", "initialize " + gameId);
		sListener = listener;
	}

	public static boolean isReady(String placementId)
	{
		return sListener != null && placementId != null;
	}

	public static void show(Activity activity, String placementId)
	{
		sListener.onUnityAdsStart(placementId);
		sListener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
	}
}

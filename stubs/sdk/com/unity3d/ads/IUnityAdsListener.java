package com.unity3d.ads;

/**
 * Stand-in for Unity Ads (an ad service, not rebuilt here): only the members that
 * com.ads.util.Unity calls. Ready once initialized; a show reports start, then a completed finish.
 */
public interface IUnityAdsListener
{
	void onUnityAdsReady(String placementId);

	void onUnityAdsStart(String placementId);

	void onUnityAdsFinish(String placementId, UnityAds.FinishState result);

	void onUnityAdsError(UnityAds.UnityAdsError error, String message);
}

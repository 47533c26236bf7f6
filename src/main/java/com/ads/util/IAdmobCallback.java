/*
 * Callbacks for rewarded video and interstitial events, including reward amount on completion.
 */
package com.ads.util;

public interface IAdmobCallback {
	void onRewardedViceoClose();

    void onRewardedVideoComplete(String adUnitId, int reward);
    void onInterstitialShow();

	void onInterstitialClose();

	void onInterstitialClick();
}

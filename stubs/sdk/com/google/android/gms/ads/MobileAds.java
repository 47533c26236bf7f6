package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members that
 * com.ads.util.AdMob calls. Loads at once and shows by reporting its events to the listener.
 */
public class MobileAds
{
	public static void initialize(Context context, String applicationId)
	{
		Log.d("MobileAds", "initialize " + applicationId);
	}

	public static RewardedVideoAd getRewardedVideoAdInstance(Context context)
	{
		return new RewardedVideoAd();
	}
}

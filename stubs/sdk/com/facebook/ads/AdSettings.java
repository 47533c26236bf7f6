package com.facebook.ads;

import android.util.Log;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only the members that
 * com.ads.util.Facebook calls. Loads at once and shows by reporting its events to the listener.
 */
public class AdSettings
{
	public static void addTestDevice(String deviceIdHash)
	{
		Log.d("FacebookAds", "test device " + deviceIdHash);
	}
}

package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members that
 * com.ads.util.AdMob calls. Loads at once and shows by reporting its events to the listener.
 */
public class AdSize
{
	public static final AdSize BANNER = new AdSize(50);

	final int mHeight;

	private AdSize(int height)
	{
		mHeight = height;
	}
}

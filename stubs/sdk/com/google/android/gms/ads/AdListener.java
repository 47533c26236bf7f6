package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members that
 * com.ads.util.AdMob calls. Loads at once and shows by reporting its events to the listener.
 */
public abstract class AdListener
{
	public void onAdLoaded()
	{
	}

	public void onAdOpened()
	{
	}

	public void onAdClosed()
	{
	}

	public void onAdClicked()
	{
	}
}

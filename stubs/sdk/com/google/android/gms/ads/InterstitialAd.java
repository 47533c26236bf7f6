package com.google.android.gms.ads;

import android.content.Context;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members that
 * com.ads.util.AdMob calls. Loads at once and shows by reporting its events to the listener.
 */
public class InterstitialAd
{
	private AdListener mListener;
	private boolean mLoaded;

	public InterstitialAd(Context context)
	{
	}

	public void setAdUnitId(String adUnitId)
	{
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd(AdRequest request)
	{
		mLoaded = true;
		mListener.onAdLoaded();
	}

	public boolean isLoaded()
	{
		return mLoaded;
	}

	public void show()
	{
		if (!mLoaded)
		{
			return;
		}
		mLoaded = false;
		mListener.onAdOpened();
		mListener.onAdClosed();
	}
}

package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only the members that
 * com.ads.util.Facebook calls. Loads at once and shows by reporting its events to the listener.
 */
public class InterstitialAd extends FullScreenAd
{
	private InterstitialAdListener mListener;

	public InterstitialAd(Context context, String placementId)
	{
	}

	public void setAdListener(InterstitialAdListener listener)
	{
		mListener = listener;
	}

	public void loadAd()
	{
		mLoaded = true;
		mListener.onAdLoaded(this);
	}

	public void show()
	{
		if (!mLoaded)
		{
			return;
		}
		mLoaded = false;
		mListener.onInterstitialDisplayed(this);
		mListener.onInterstitialDismissed(this);
	}
}

package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only the members that
 * com.ads.util.Facebook calls. Loads at once and shows by reporting its events to the listener.
 */
public class InterstitialAd extends FullScreenAd<InterstitialAdListener>
{
	public InterstitialAd(Context context, String placementId)
	{
	}

	@Override
	void reportShown()
	{
		mListener.onInterstitialDisplayed(this);
		mListener.onInterstitialDismissed(this);
	}
}

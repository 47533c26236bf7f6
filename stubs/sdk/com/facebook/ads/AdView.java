package com.facebook.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only the members that
 * com.ads.util.Facebook calls. Loads at once and shows by reporting its events to the listener.
 */
public class AdView extends View implements Ad
{
	private AdListener mListener;

	public AdView(Context context, String placementId, AdSize adSize)
	{
		super(context);
		setMinimumHeight(adSize.mHeight);
	}

	public void setAdListener(AdListener listener)
	{
		mListener = listener;
	}

	public void loadAd()
	{
		mListener.onAdLoaded(this);
	}

	public void destroy()
	{
		mListener = null;
	}
}

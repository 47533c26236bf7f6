package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members that
 * com.ads.util.AdMob calls. Loads at once and shows by reporting its events to the listener.
 */
public class AdView extends View
{
	private AdListener mListener;

	public AdView(Context context)
	{
		super(context);
	}

	public void setAdSize(AdSize adSize)
	{
		setMinimumHeight(adSize.mHeight);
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
		mListener.onAdLoaded();
	}
}

package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only the members that
 * com.ads.util.Facebook calls. Loads at once and shows by reporting its events to the listener.
 */
abstract class FullScreenAd implements Ad
{
	boolean mLoaded;
	boolean mDestroyed;

	public boolean isAdLoaded()
	{
		return mLoaded;
	}

	public boolean isAdInvalidated()
	{
		return mDestroyed;
	}

	public void destroy()
	{
		mDestroyed = true;
		mLoaded = false;
	}
}

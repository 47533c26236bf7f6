package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only the members that
 * com.ads.util.Facebook calls. Loads at once and shows by reporting its events to the listener.
 */
abstract class FullScreenAd<L extends AdListener> implements Ad
{
	L mListener;
	private boolean mLoaded;
	private boolean mDestroyed;

	public void setAdListener(L listener)
	{
		mListener = listener;
	}

	public void loadAd()
	{
		mLoaded = true;
		mListener.onAdLoaded(this);
	}

	public boolean isAdLoaded()
	{
		return mLoaded;
	}

	public boolean isAdInvalidated()
	{
		return mDestroyed;
	}

	public void show()
	{
		if (mLoaded)
		{
			mLoaded = false;
			reportShown();
		}
	}

	abstract void reportShown();

	public void destroy()
	{
		mDestroyed = true;
		mLoaded = false;
	}
}

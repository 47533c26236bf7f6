package com.facebook.ads;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only the members that
 * com.ads.util.Facebook calls. Loads at once and shows by reporting its events to the listener.
 */
public class AdSize
{
	public static final AdSize BANNER_HEIGHT_50 = new AdSize(50);

	final int mHeight;

	private AdSize(int height)
	{
		mHeight = height;
	}
}

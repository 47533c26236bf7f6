package com.google.android.gms.ads.reward;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here): only the members that
 * com.ads.util.AdMob calls. Loads at once and shows by reporting its events to the listener.
 */
public class RewardedVideoAd
{
	/** The stand-in's own reward for a watched video. */
	private static final int REWARD = 600;

	private RewardedVideoAdListener mListener;
	private boolean mLoaded;

	public void setRewardedVideoAdListener(RewardedVideoAdListener listener)
	{
		mListener = listener;
	}

	public void loadAd(String adUnitId, AdRequest request)
	{
		mLoaded = true;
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
		mListener.onRewarded(new RewardItem()
		{
			public int getAmount()
			{
				return REWARD;
			}
		});
		mListener.onRewardedVideoAdClosed();
	}
}

package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for Facebook Audience Network (an ad service, not rebuilt here): only the members that
 * com.ads.util.Facebook calls. Loads at once and shows by reporting its events to the listener.
 */
public class RewardedVideoAd extends FullScreenAd<RewardedVideoAdListener>
{
	public RewardedVideoAd(Context context, String placementId)
	{
	}

	@Override
	void reportShown()
	{
		mListener.onRewardedVideoCompleted();
		mListener.onRewardedVideoClosed();
	}
}

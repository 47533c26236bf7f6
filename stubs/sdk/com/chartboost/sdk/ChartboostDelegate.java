package com.chartboost.sdk;

/**
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt here): only the members that
 * com.ads.util.ChartBoost calls. After start the delegate hears didInitialize on the main thread;
 * caches report cached, shows report displayed, completed and dismissed.
 */
public abstract class ChartboostDelegate
{
	public void didInitialize()
	{
	}

	public void didCacheInterstitial(String location)
	{
	}

	public void didDisplayInterstitial(String location)
	{
	}

	public void didDismissInterstitial(String location)
	{
	}

	public void didCloseInterstitial(String location)
	{
	}

	public void didCacheRewardedVideo(String location)
	{
	}

	public void didCompleteRewardedVideo(String location, int reward)
	{
	}

	public void didDismissRewardedVideo(String location)
	{
	}

	public void didCloseRewardedVideo(String location)
	{
	}
}

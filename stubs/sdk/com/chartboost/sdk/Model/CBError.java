package com.chartboost.sdk.Model;

/**
 * Stand-in for the Chartboost SDK (an ad service, not rebuilt here): only the members that
 * com.ads.util.ChartBoost calls. After start the delegate hears didInitialize on the main thread;
 * caches report cached, shows report displayed, completed and dismissed.
 */
public class CBError
{
	public enum CBImpressionError
	{
		NO_AD_FOUND
	}
}

/*
 * Callbacks reporting that a rewarded video finished or was closed.
 */
package com.ads.util;

public interface IUnityCallback
{
	void onRewardedVideoComplete();

	void onRewardedVideoClose();
}

package com.ads.util;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

/**
 * Wraps Google AdMob banner, interstitial and rewarded video ads. The banner is added to the
 * activity layout. Events go to the IAdmobCallback when made for an app, else to Unity.
 */
public class AdMob
{
	public static final String TAG = "AdCollection:AdMob";

	private Activity mActivity;
	private LinearLayout mActivityLayout;
	private boolean mIsForUnity;
	private boolean mIsForApp;
	private IAdmobCallback mAdmobCallback;

	private AdView mAdView;
	private boolean mIsBannerLoaded;
	private InterstitialAd mInterstitialAd;
	private RewardedVideoAd mRewardedVideoAd;
	private String mRewardedUnitId;

	public AdMob(Activity activity, LinearLayout activityLayout, boolean isForUnity, boolean isForApp)
	{
		mActivity = activity;
		mActivityLayout = activityLayout;
		mIsForUnity = isForUnity;
		mIsForApp = isForApp;
		Log.d(TAG, "AdMob ads:Init");
	}

	public void setAdmobCallback(IAdmobCallback admobCallback)
	{
		mAdmobCallback = admobCallback;
	}

	/**
	 * Loads the banner, the interstitial and the rewarded video of the three ad units. Each full
	 * screen ad is loaded again once it is closed.
	 */
	public void InitAdMob(String appId, String bannerUnitId, String interstitialUnitId, String rewardedUnitId)
	{
		MobileAds.initialize(mActivity, appId);

		mAdView = new AdView(mActivity);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId(bannerUnitId);
		mAdView.setAdListener(new AdListener()
		{
			@Override
			public void onAdLoaded()
			{
				mIsBannerLoaded = true;
			}
		});
		mAdView.loadAd(new AdRequest.Builder().build());

		mInterstitialAd = new InterstitialAd(mActivity);
		mInterstitialAd.setAdUnitId(interstitialUnitId);
		mInterstitialAd.setAdListener(new AdListener()
		{
			@Override
			public void onAdOpened()
			{
				if (isForApp("OnInterstitialShow", "AdMob"))
				{
					mAdmobCallback.onInterstitialShow();
				}
			}

			@Override
			public void onAdClosed()
			{
				mInterstitialAd.loadAd(new AdRequest.Builder().build());
				if (isForApp("OnInterstitialClose", "AdMob"))
				{
					mAdmobCallback.onInterstitialClose();
				}
			}

			@Override
			public void onAdClicked()
			{
				if (isForApp("OnInterstitialClicked", "AdMob"))
				{
					mAdmobCallback.onInterstitialClick();
				}
			}
		});
		mInterstitialAd.loadAd(new AdRequest.Builder().build());

		mRewardedUnitId = rewardedUnitId;
		mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(mActivity);
		mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener()
		{
			@Override
			public void onRewarded(RewardItem reward)
			{
				if (isForApp("OnRewardedVideoFinish", "AdMob," + reward.getAmount()))
				{
					mAdmobCallback.onRewardedVideoComplete(mRewardedUnitId, reward.getAmount());
				}
			}

			@Override
			public void onRewardedVideoAdClosed()
			{
				mRewardedVideoAd.loadAd(mRewardedUnitId, new AdRequest.Builder().build());
				if (isForApp("OnRewardedVideoClosed", "AdMob"))
				{
					mAdmobCallback.onRewardedViceoClose();
				}
			}
		});
		mRewardedVideoAd.loadAd(mRewardedUnitId, new AdRequest.Builder().build());
	}

	/**
	 * Sends the event to Unity's "EZAds" object when made for Unity and not for an app, and says
	 * whether the app's callback takes it.
	 */
	private boolean isForApp(String unityMethod, String unityMessage)
	{
		if (!mIsForApp && mIsForUnity)
		{
			UnityPlayer.UnitySendMessage("EZAds", unityMethod, unityMessage);
		}
		return mIsForApp && mAdmobCallback != null;
	}

	public boolean IsBannerReady()
	{
		return mAdView != null && mIsBannerLoaded;
	}

	public void ShowBanner(final boolean isVert)
	{
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				// isVert true places the banner at the bottom of the layout, false at the top.
				if (mAdView != null && mAdView.getParent() == null)
				{
					mActivityLayout.addView(mAdView, isVert ? mActivityLayout.getChildCount() : 0);
				}
			}
		});
	}

	public boolean IsInterstitialReady()
	{
		return mInterstitialAd != null && mInterstitialAd.isLoaded();
	}

	public void ShowInterstitialAd()
	{
		if (!IsInterstitialReady())
		{
			return;
		}
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mInterstitialAd.show();
			}
		});
	}

	public boolean IsRewardedVideoReady()
	{
		return mRewardedVideoAd != null && mRewardedVideoAd.isLoaded();
	}

	public void playRewardAds()
	{
		if (!IsRewardedVideoReady())
		{
			return;
		}
		mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mRewardedVideoAd.show();
			}
		});
	}
}

/*
 * Manages Facebook Audience Network banner, interstitial and rewarded video ads for one activity.
 * InitFacebook must run after construction: it creates and loads each format whose placement
 * string is non-empty. Events go to the Unity "EZAds" object or to native methods, depending on
 * mIsForUnity. The banner sits in a PopupWindow anchored to mActivityLayout. UpdateBanner shows it
 * only when both the requested flag and the loaded flag are true. Interstitial and rewarded ads
 * reload themselves after closing, and OnDestroy releases every ad object that was created.
 */
package com.ads.util;

import android.app.Activity;
import android.os.Build;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSettings;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;
import com.unity3d.player.UnityPlayer;

public class Facebook
{
	public static final String TAG = "AdCollection:Facebook";
	/**
	 * SDK level read once and compared in UpdateBanner against Android N (API 24).
	 */
	public static final int ANDROID_BUILD_VERSION = Build.VERSION.SDK_INT;

	private Activity mActivity;
	private LinearLayout mActivityLayout;
	private String mBannerPlacement;
	private String mInterstitialPlacement;
	private String mRewardedVideoPlacement;
	private boolean mIsForUnity;

	private AdView mAdView;
	private LinearLayout mAdLayout;
	private PopupWindow mAdPopupWindow;
	/**
	 * Gravity passed to showAtLocation; ShowBanner sets it to BOTTOM or TOP.
	 */
	private int mAdGravity = Gravity.TOP;
	/**
	 * Set by ShowBanner and cleared by HideAdBanner, even before the banner exists.
	 */
	private boolean mIsBannerNeedShow;
	/**
	 * Set only by the banner's onAdLoaded and never cleared, so a failed load keeps the popup
	 * hidden.
	 */
	private boolean mIsBannerLoaded;
	private InterstitialAd mInterstitialAd;
	private RewardedVideoAd mRewardedVideoAd;

	public Facebook(Activity activity, LinearLayout activityLayout, boolean isForUnity)
	{
		mActivity = activity;
		mActivityLayout = activityLayout;
		mIsForUnity = isForUnity;
		Log.d(TAG, "Facebook ads:Init");
	}

	/**
	 * A null or empty placement skips that format; its field stays null, so the matching show call
	 * returns early and the readiness check returns false.
	 */
	public void InitFacebook(String strBannerPlacement, String strInterstitialPlacement, String strRewardedPlacement)
	{
		mBannerPlacement = strBannerPlacement;
		mInterstitialPlacement = strInterstitialPlacement;
		mRewardedVideoPlacement = strRewardedPlacement;

		// Registers a fixed device id as a test device with the SDK.
		AdSettings.addTestDevice("d46c45f8-3fb1-4b5b-8948-5bdac71bcd85");

		if (mBannerPlacement != null && mBannerPlacement.length() > 0)
		{
			InitBanner();
		}

		if (mInterstitialPlacement != null && mInterstitialPlacement.length() > 0)
		{
			InitInterstitial();
		}

		if (mRewardedVideoPlacement != null && mRewardedVideoPlacement.length() > 0)
		{
			InitRewardedVideo();
		}

	}

	// //////////////////////rewarded video
	private void InitRewardedVideo()
	{
		mRewardedVideoAd = new RewardedVideoAd(mActivity, mRewardedVideoPlacement);

		// Set the ad listener; the ad is reloaded after the user closes it.
		RewardedVideoAdListener listener = new RewardedVideoAdListener()
		{
			@Override
			public void onError(Ad ad, AdError error)
			{
				// Rewarded video ad failed to load
				Log.e(TAG, "Rewarded video ad failed to load: " + error.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad)
			{
				// Rewarded video ad is loaded and ready to be displayed
				Log.d(TAG, "Rewarded video ad is loaded and ready to be displayed!");
			}

			@Override
			public void onAdClicked(Ad ad)
			{
				// Rewarded video ad clicked
				Log.d(TAG, "Rewarded video ad clicked!");
			}

			@Override
			public void onLoggingImpression(Ad ad)
			{
				// Rewarded video ad impression
				Log.d(TAG, "Rewarded video ad impression logged!");
			}

			@Override
			public void onRewardedVideoCompleted()
			{
				Log.d(TAG, "Rewarded video completed!");
				if (mIsForUnity)
				{
					UnityPlayer.UnitySendMessage("EZAds", "OnRewardedVideoFinish", "Facebook");
				}
				else
				{
					nativePlayRewardedComplete();
				}
			}

			@Override
			public void onRewardedVideoClosed()
			{
				// Reloads before reporting the close, so the next ad is loading while the caller
				// reacts.
				mRewardedVideoAd.loadAd();
				Log.d(TAG, "Rewarded video ad closed!");
				if (mIsForUnity)
				{
					UnityPlayer.UnitySendMessage("EZAds", "OnRewardedVideoClosed", "Facebook");
				}
				else
				{
					nativePlayRewardedClose();
				}

			}
		};

		mRewardedVideoAd.setAdListener(listener);
		mRewardedVideoAd.loadAd();
	}

	public boolean IsRewardedVideoReady()
	{
		// Ready means the ad exists, has loaded and is not invalidated; playRewardAds uses the
		// same test.
		if (mRewardedVideoAd != null && mRewardedVideoAd.isAdLoaded() && !mRewardedVideoAd.isAdInvalidated())
		{
			return true;
		}
		return false;
	}

	/**
	 * Does nothing when the ad is not ready; otherwise show() is posted to the UI thread.
	 */
	public void playRewardAds()
	{
		if (mRewardedVideoAd == null || !mRewardedVideoAd.isAdLoaded() || mRewardedVideoAd.isAdInvalidated())
		{
			return;
		}
		this.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mRewardedVideoAd.show();
			}
		});
	}

	// //////////////////////interstitial video
	private void InitInterstitial()
	{
		if (mInterstitialPlacement == null || mInterstitialPlacement.length() == 0)
		{
			return;
		}
		mInterstitialAd = new InterstitialAd(mActivity, mInterstitialPlacement);
		// Set listeners for the Interstitial Ad
		InterstitialAdListener listener = new InterstitialAdListener()
		{
			@Override
			public void onInterstitialDisplayed(Ad ad)
			{
				Log.e(TAG, "Interstitial ad displayed.");
				if (mIsForUnity)
				{
					UnityPlayer.UnitySendMessage("EZAds", "OnInterstitialShow", "Facebook");
				}
				else
				{
					nativeInterstitialShow();
				}

			}

			@Override
			public void onInterstitialDismissed(Ad ad)
			{
				Log.e(TAG, "Interstitial ad dismissed.");
				// Starts loading the next interstitial as soon as this one is dismissed.
				mInterstitialAd.loadAd();
				if (mIsForUnity)
				{
					UnityPlayer.UnitySendMessage("EZAds", "OnInterstitialClose", "Facebook");
				}
				else
				{
					nativeInterstitialClose();
				}

			}

			@Override
			public void onError(Ad ad, AdError error)
			{
				// Ad error callback
				Log.e(TAG, "Interstitial ad failed to load: " + error.getErrorMessage());
			}

			@Override
			public void onAdLoaded(Ad ad)
			{
				// Interstitial ad is loaded and ready to be displayed
				Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
			}

			@Override
			public void onAdClicked(Ad ad)
			{
				// Ad clicked callback
				Log.d(TAG, "Interstitial ad clicked!");
				if (mIsForUnity)
				{
					UnityPlayer.UnitySendMessage("EZAds", "OnInterstitialClicked", "Facebook");
				}
				else
				{
					nativeInterstitialClick();
				}
			}

			@Override
			public void onLoggingImpression(Ad ad)
			{
				// Ad impression logged callback
				Log.d(TAG, "Interstitial ad impression logged!");
			}
		};

		mInterstitialAd.setAdListener(listener);
		mInterstitialAd.loadAd();

	}

	/**
	 * Returns silently unless IsInterstitialReady would be true; show() runs on the UI thread.
	 */
	public void ShowInterstitialAd()
	{
		if (mInterstitialAd == null || !mInterstitialAd.isAdLoaded() || mInterstitialAd.isAdInvalidated())
		{
			return;
		}

		this.mActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				mInterstitialAd.show();
			}
		});
	}

	public boolean IsInterstitialReady()
	{
		if (mInterstitialAd == null)
		{
			return false;
		}
		if (!mInterstitialAd.isAdLoaded())
		{
			return false;
		}
		if (mInterstitialAd.isAdInvalidated())
		{
			return false;
		}
		return true;
	}

	// //////////////////////banner
	private void InitBanner()
	{
		if (mBannerPlacement == null || mBannerPlacement.length() == 0)
		{
			Log.d(TAG, "Facebook no banner");
			return;
		}
		// The popup is 320x50 dp converted to pixels with the screen density, e.g. 640x100 px at
		// density 2.0.
		mAdView = new AdView(mActivity, mBannerPlacement, AdSize.BANNER_HEIGHT_50);
		float density = mActivity.getResources().getDisplayMetrics().density;
		mAdPopupWindow = new PopupWindow(mActivity);
		mAdPopupWindow.setWidth((int) (320 * density));
		mAdPopupWindow.setHeight((int) (50 * density));

		// WRAP_CONTENT measure specs replace the absolute width and height set above, so the
		// window follows the content size.
		mAdPopupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Lets the popup extend past the screen edges.
		mAdPopupWindow.setClippingEnabled(false);

		mAdLayout = new LinearLayout(mActivity);
		// Negative padding of 5 dp per side, e.g. -10 px at density 2.0, pulls the banner outward.
		mAdLayout.setPadding((int) (-5 * density), (int) (-5 * density), (int) (-5 * density), (int) (-5 * density));

		ViewGroup.MarginLayoutParams marginLayoutParams = new ViewGroup.MarginLayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		marginLayoutParams.setMargins(0, 0, 0, 0);

		mAdLayout.setOrientation(LinearLayout.VERTICAL);
		mAdLayout.addView(mAdView, marginLayoutParams);

		mAdPopupWindow.setContentView(mAdLayout);

		mAdView.setAdListener(new AdListener()
		{
			@Override
			public void onError(Ad ad, AdError adError)
			{
			}

			@Override
			public void onAdLoaded(Ad ad)
			{
				// The load may finish after ShowBanner, so UpdateBanner runs here to show a banner
				// that was already requested.
				mIsBannerLoaded = true;
				UpdateBanner();

				Log.d(TAG, "Facebook banned load success");
			}

			@Override
			public void onAdClicked(Ad ad)
			{
			}

			@Override
			public void onLoggingImpression(Ad ad)
			{
			}
		});

		mAdView.loadAd();
		UpdateBanner();
	}

	/**
	 * Shows the popup when it is both requested and loaded, and hides it otherwise. The isShowing
	 * checks make repeated calls no-ops. It works on the PopupWindow, so ShowBanner and
	 * HideAdBanner post it to the UI thread.
	 */
	private void UpdateBanner()
	{
		if (mIsBannerNeedShow && mIsBannerLoaded)
		{
			if (mAdPopupWindow.isShowing())
			{
				return;
			}
			mAdPopupWindow.showAtLocation(mActivityLayout, mAdGravity, 0, 0);
			// The extra update() is skipped only on API level 24; every other level refreshes the
			// shown window.
			if (ANDROID_BUILD_VERSION != Build.VERSION_CODES.N)
			{
				mAdPopupWindow.update();
			}
		}
		else
		{
			if (!mAdPopupWindow.isShowing())
			{
				return;
			}
			mAdPopupWindow.dismiss();
			mAdPopupWindow.update();
		}
	}

	/**
	 * The gravity is used only on the next showAtLocation. If the banner is already showing, the
	 * isShowing check skips UpdateBanner, so switching TOP to BOTTOM needs a hide first.
	 */
	public void ShowBanner(boolean isVert)
	{
		Log.d(TAG, "Show Facebook Banner");
		mAdGravity = isVert ? Gravity.BOTTOM : Gravity.TOP;
		mIsBannerNeedShow = true;

		if (mAdView != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					if (mAdPopupWindow != null && !mAdPopupWindow.isShowing())
					{
						UpdateBanner();
					}
				}
			});
		}
	}

	/**
	 * True only after the banner's onAdLoaded has fired; the popup may still be hidden.
	 */
	public boolean IsBannerReady()
	{
		return mAdView != null && mIsBannerLoaded;
	}

	/**
	 * Clears the request first, so a later onAdLoaded keeps the banner hidden.
	 */
	public void HideAdBanner()
	{
		Log.d(TAG, "Hide Facebook Banner");
		mIsBannerNeedShow = false;

		if (mAdView != null)
		{
			mActivity.runOnUiThread(new Runnable()
			{
				public void run()
				{
					UpdateBanner();
				}
			});
		}
	}

	/**
	 * Dismisses the popup before destroying the banner view it contains.
	 */
	public void OnDestroy()
	{
		if (mAdPopupWindow != null && mAdPopupWindow.isShowing())
		{
			mAdPopupWindow.dismiss();
		}

		if (mAdView != null)
		{
			mAdView.destroy();
		}

		if (mInterstitialAd != null)
		{
			mInterstitialAd.destroy();
		}

		if (mRewardedVideoAd != null)
		{
			mRewardedVideoAd.destroy();
		}
	}

	/**
	 * Empty: no resume or pause events are forwarded to the SDK.
	 */
	public void OnResume()
	{
	}

	public void OnPause()
	{
	}

	// ////callback
	public native void nativeInterstitialShow();

	public native void nativeInterstitialClose();

	public native void nativeInterstitialClick();

	public native void nativePlayRewardedClose();

	public native void nativePlayRewardedComplete();
}

/*
 * Runs the ad wrappers Facebook, ChartBoost, Unity and HttpHelper on a Robolectric activity, the
 * way a Unity game or an app calls them. The SDK calls and UnityPlayer messages show up as log
 * lines under the tags "Chartboost", "UnityAds" and "UnityPlayer", which logged reads and then
 * clears. Tests that start an AdServer expect the ids the server gives; without one, each wrapper
 * keeps the ids it was built with. Replies arrive on the main looper, so waits go through until,
 * which keeps idling it.
 */
package com.ads.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import standin.AdServer;

/**
 * The ad library's jobs, as a Unity game or an app calls them, against the ad SDK stand-ins and
 * the ad server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsTest
{
	private final Activity activity = Robolectric.setupActivity(Activity.class);
	private final LinearLayout layout = new LinearLayout(activity);
	private final List<String> events = new ArrayList<>();
	private AdServer server;

	@After
	public void tearDown()
	{
		if (server != null)
		{
			server.stop();
		}
	}

	/**
	 * Fails with "timed out" after 5000 ms and idles the main looper on each pass so that queued
	 * replies are delivered.
	 */
	private static void until(BooleanSupplier condition)
	{
		long end = System.currentTimeMillis() + 5000;
		while (!condition.getAsBoolean())
		{
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			try
			{
				Thread.sleep(10);
			}
			catch (InterruptedException e)
			{
				throw new AssertionError(e);
			}
		}
	}

	/** What was logged under the tag since the last look. */
	private static List<String> logged(String tag)
	{
		List<String> lines = ShadowLog.getLogsForTag(tag).stream().map(log -> log.msg).collect(Collectors.toList());
		// ShadowLog.clear drops the lines of every tag, not only this one, so any later call sees
		// only newer lines.
		ShadowLog.clear();
		return lines;
	}

	private Unity unityForApp()
	{
		// Built for an app and not for Unity, so its events go to the callback and are collected
		// in events.
		Unity unity = new Unity(activity, "own-game", "ownPlacement", false, true);
		unity.setUnityCallback(new IUnityCallback()
		{
			public void onRewardedVideoComplete()
			{
				events.add("complete");
			}

			public void onRewardedVideoClose()
			{
				events.add("close");
			}
		});
		return unity;
	}

	@Test
	public void facebookForUnityShowsItsAdsAndTellsEZAds() throws Exception
	{
		activity.setContentView(layout);
		Facebook facebook = new Facebook(activity, layout, true);
		facebook.InitFacebook("banner", "interstitial", "rewarded");
		// Drops the lines logged during init, so the checks below see only what each call adds.
		logged("UnityPlayer");

		assertTrue(facebook.IsInterstitialReady());
		facebook.ShowInterstitialAd();
		// In Unity mode, an interstitial that is shown and closed sends OnInterstitialShow and
		// then OnInterstitialClose to the EZAds object.
		assertEquals(Arrays.asList("EZAds.OnInterstitialShow(Facebook)", "EZAds.OnInterstitialClose(Facebook)"), logged("UnityPlayer"));

		assertTrue(facebook.IsRewardedVideoReady());
		facebook.playRewardAds();
		assertEquals(Arrays.asList("EZAds.OnRewardedVideoFinish(Facebook)", "EZAds.OnRewardedVideoClosed(Facebook)"), logged("UnityPlayer"));

		assertTrue(facebook.IsBannerReady());
		facebook.ShowBanner(true);
		// The banner is shown in a private PopupWindow, read here by reflection.
		java.lang.reflect.Field popup = Facebook.class.getDeclaredField("mAdPopupWindow");
		popup.setAccessible(true);
		assertTrue(((android.widget.PopupWindow) popup.get(facebook)).isShowing());

		facebook.OnDestroy();
		// After OnDestroy, neither full-screen ad reports ready.
		assertFalse(facebook.IsInterstitialReady());
		assertFalse(facebook.IsRewardedVideoReady());
	}

	@Test
	public void chartBoostAndUnityTakeTheServersIdsThenPlay() throws Exception
	{
		server = new AdServer();
		ChartBoost chartBoost = new ChartBoost(activity, "own-app", "own-signature", true);
		chartBoost.OnStart();
		until(() -> chartBoost.IsInterstitialReady() && chartBoost.IsRewardedVideoReady());
		// The ids come from the server, not from the constructor, and OnStart adds its own onStart
		// line.
		assertEquals(Arrays.asList("startWithAppId server-chartboost-app server-chartboost-signature", "onCreate", "onStart"), logged("Chartboost"));

		chartBoost.PlayRewardedVideo();
		chartBoost.ShowInterstitalAds();
		// The reward message carries the placement and the amount, and each ad's close event
		// follows its own show or finish event.
		assertEquals(Arrays.asList("EZAds.OnRewardedVideoFinish(Chartboost,Default,10)", "EZAds.OnRewardedVideoClosed(Chartboost)",
				"EZAds.OnInterstitialShow(Chartboost)", "EZAds.OnInterstitialClose(Chartboost)"), logged("UnityPlayer"));
		// Both ads report ready again after they have been closed.
		until(() -> chartBoost.IsInterstitialReady() && chartBoost.IsRewardedVideoReady());

		Unity unity = unityForApp();
		until(() -> !ShadowLog.getLogsForTag("UnityAds").isEmpty());
		assertEquals(Arrays.asList("initialize server-unity-game"), logged("UnityAds"));
		// The placement set here has no effect once the server has given one, and playing still
		// reports complete and then close.
		unity.setCurrentPlacement("ignored once the server gave one");
		unity.PlayRewardVideo();
		assertEquals(Arrays.asList("complete", "close"), events);
	}

	@Test
	public void chartBoostAndUnityKeepTheirOwnIdsWhenTheServerRefuses()
	{
		ChartBoost chartBoost = new ChartBoost(activity, "own-app", "own-signature", true);
		until(chartBoost::IsRewardedVideoReady);
		// Without a server the own ids are kept; OnStart was never called, so no onStart line
		// appears.
		assertEquals(Arrays.asList("startWithAppId own-app own-signature", "onCreate"), logged("Chartboost"));

		Unity unity = unityForApp();
		until(() -> !ShadowLog.getLogsForTag("UnityAds").isEmpty());
		assertEquals(Arrays.asList("initialize own-game"), logged("UnityAds"));
	}

	@Test
	public void httpHelperAsksTheAdServerAndReportsFailures() throws Exception
	{
		server = new AdServer();
		HttpHelper helper = new HttpHelper(activity);
		HashMap<String, String> params = new HashMap<>();
		params.put("adplatform", "Unity");
		String url = helper.MakeHttpUrl("valid", params);
		// The base is the app's ads_server_url string, the action is added as a path segment, and
		// the parameters are added as the query.
		assertEquals("http://127.0.0.1:18081/valid?adplatform=Unity", url);
		params.put("adplatform", "a b&c");
		// Uri.Builder encodes the space as %20 and the & as %26.
		assertEquals("http://127.0.0.1:18081/valid?adplatform=a%20b%26c", helper.MakeHttpUrl("valid", params));

		HttpServer text = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		text.createContext("/", exchange -> {
			exchange.sendResponseHeaders(200, 5);
			exchange.getResponseBody().write("hello".getBytes());
			exchange.close();
		});
		text.start();
		List<Object> replies = new ArrayList<>();
		// A success records the appid from the JSON; a failure records the null json.
		IAdsListener listener = (completed, json) -> replies.add(completed ? json.optString("appid") : json);
		helper.RequestUrl(url, listener);
		until(() -> replies.size() == 1);
		helper.RequestUrl(helper.MakeHttpUrl("valid", params), listener);
		until(() -> replies.size() == 2);
		helper.RequestUrl("http://127.0.0.1:" + text.getAddress().getPort() + "/", listener);
		until(() -> replies.size() == 3);
		text.stop(0);
		// The first request returns the server's app id; the server does not accept "a b&c", so
		// the second counts as a failure; the third gets "hello", which is not JSON, so it fails
		// too.
		assertEquals(Arrays.asList("server-unity-game", null, null), replies);
	}
}

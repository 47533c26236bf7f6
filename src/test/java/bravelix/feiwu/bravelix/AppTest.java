/*
 * Drives MainActivity the way a user would, through a Phone object that launches the activity,
 * taps views and list rows, runs the main looper and reads the screen back as text lines. Most
 * tests start a VpnServer, pick a row in the server list and connect, then check status texts,
 * toasts, local broadcasts and the private mLeftSecond field, which is read and written by
 * reflection so that edge cases are reached without waiting. JUnit makes a new instance for each
 * test, so each one gets a fresh Phone and a freshly launched activity, and tearDown stops
 * whatever server that test started.
 */
package bravelix.feiwu.bravelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Phone;
import standin.ShadowTunVpnBuilder;
import standin.VpnServer;

/**
 * The app's jobs, run as a person runs them on the phone stand-in, against the VPN server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AppTest
{
	private final Phone phone = new Phone();
	private final MainActivity main = phone.launch();
	/**
	 * Stays null in tests that need no server; failedTokenRequestStopsTheSpinner relies on that so
	 * that its token request fails.
	 */
	private VpnServer server;

	@After
	public void tearDown() throws Exception
	{
		phone.switchOff();
		if (server != null)
		{
			server.stop();
		}
	}

	/**
	 * Reads from phone.top(), the activity on top at the time, so after pickServer has gone back
	 * it reads MainActivity again.
	 */
	private String text(int id)
	{
		return ((TextView) phone.top().findViewById(id)).getText().toString();
	}

	/**
	 * Row 0 is United States and row 1 is Japan, as serverListPicksJapanAndTheNextStartRestoresIt
	 * shows.
	 */
	private void pickServer(int row)
	{
		phone.tap(R.id.open_server_list);
		phone.tapRow(row);
		phone.back();
	}

	private void connect()
	{
		phone.tap(R.id.click_connect);
		// The assertion fails if the status does not start with "Connected-" within 10000 ms of
		// run time.
		assertTrue(phone.runUntil(() -> text(R.id.connect_status_desc).startsWith("Connected-"), 10000));
	}

	private static Field field(Object object, String name) throws Exception
	{
		// getDeclaredField looks only at the object's own class, so the field must be declared in
		// MainActivity itself and not in a superclass.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field;
	}

	private int leftSeconds()
	{
		try
		{
			return field(main, "mLeftSecond").getInt(main);
		}
		catch (Exception e)
		{
			// Reflection errors are turned into an unchecked AssertionError so that the runUntil
			// lambdas can call leftSeconds.
			throw new AssertionError(e);
		}
	}

	private List<String> toasts()
	{
		return phone.screen().stream().filter(line -> line.startsWith("toast: ")).collect(Collectors.toList());
	}

	private void broadcast(int code, int rtt)
	{
		// Sends the same local broadcast CrossVpnService uses, with the code and RTT extras, then
		// runs the looper so that the receiver has run before the caller asserts.
		LocalBroadcastManager.getInstance(main).sendBroadcast(new Intent(CrossVpnService.SEND_TOACTIVITY).putExtra("code", code).putExtra("RTT", rtt));
		phone.run(0);
	}

	@Test
	public void mainScreenShowsTheServerDisconnected()
	{
		assertEquals("United States", text(R.id.cur_server));
		// Index 0 of getCompoundDrawables is the left drawable, which must be set next to the
		// server name.
		assertNotNull(((TextView) main.findViewById(R.id.cur_server)).getCompoundDrawables()[0]);
		assertEquals("Disconnected-United States", text(R.id.connect_status_desc));
		assertEquals("Connect", text(R.id.click_connect_btn));
	}

	@Test
	public void connectCarriesTrafficShowsRttAndDisconnects() throws Exception
	{
		server = new VpnServer();
		pickServer(0);
		connect();
		assertEquals("Disconnect", text(R.id.click_connect_btn));
		assertTrue(phone.runUntil(() -> text(R.id.add_time_btn).startsWith("Seconds left: "), 2000));
		// Once an RTT report arrives, the status gets a "(Nms)" suffix after the region.
		assertTrue(phone.runUntil(() -> text(R.id.connect_status_desc).matches("Connected-United States\\(\\d+ms\\)"), 3000));

		// A ping to the gateway address must travel through the tunnel and get a reply.
		assertTrue(phone.ping(VpnServer.GATEWAY, 1).startsWith("reply from 10.8.0.1: seq=1"));

		phone.tap(R.id.click_connect);
		assertTrue(phone.runUntil(() -> text(R.id.connect_status_desc).equals("Disconnected-United States"), 3000));
		assertEquals(View.INVISIBLE, main.findViewById(R.id.connected_progress).getVisibility());
		// The disconnect is complete only once no thread has a runLoop frame left on its stack,
		// that is, once the service's packet loop has ended.
		assertTrue(phone.runUntil(() -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.stream(stack).anyMatch(frame -> frame.getMethodName().equals("runLoop"))), 2000));
	}

	@Test
	public void serverChangeAndServerSilenceDisconnect() throws Exception
	{
		server = new VpnServer();
		pickServer(0);
		connect();
		pickServer(1);
		// Picking another server while connected drops the connection, and the status names the
		// newly picked region.
		assertTrue(phone.runUntil(() -> text(R.id.connect_status_desc).equals("Disconnected-Japan"), 3000));

		List<Integer> codes = new ArrayList<>();
		// Registered after the first connection, so it only sees the codes of the second connect;
		// RTT codes are skipped, and the first remaining code must be CONNECT_SUCCESS.
		LocalBroadcastManager.getInstance(main).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				codes.add(intent.getIntExtra("code", 0));
			}
		}, new IntentFilter(CrossVpnService.SEND_TOACTIVITY));
		connect();
		assertEquals(CrossVpnService.CONNECT_SUCCESS, (int) codes.stream().filter(code -> code != CrossVpnService.CONNECT_RTT).findFirst().get());
		server.stop();
		server = null;
		// Stopping the server leaves the tunnel silent; RudpTest shows that silence closes a Rudp
		// between 2500 and 5000 ms, so 6000 ms covers it.
		assertTrue(phone.runUntil(() -> text(R.id.connect_status_desc).equals("Disconnected-Japan"), 6000));
	}

	@Test
	public void failedTokenRequestStopsTheSpinner()
	{
		pickServer(0);
		phone.tap(R.id.click_connect);
		assertTrue(phone.runUntil(() -> text(R.id.connect_status_desc).equals("Disconnected-United States"), 5000));
		// On a failed token request the connecting spinner must be hidden again and the button
		// must read "Connect".
		assertEquals(View.INVISIBLE, main.findViewById(R.id.connecting_progress).getVisibility());
		assertEquals("Connect", text(R.id.click_connect_btn));
	}

	@Test
	public void countdownFallsAndStopsTheVpnAtZero() throws Exception
	{
		server = new VpnServer();
		pickServer(0);
		connect();
		// The first tick's full-screen ad adds time; from then on the left time falls.
		assertTrue(phone.runUntil(() -> leftSeconds() > 3600, 3000));
		int now = leftSeconds();
		// Each later tick takes exactly one second off the label, so it reads now - 1, then now -
		// 2.
		assertTrue(phone.runUntil(() -> text(R.id.add_time_btn).equals("Seconds left: " + (now - 1)), 2000));
		assertTrue(phone.runUntil(() -> text(R.id.add_time_btn).equals("Seconds left: " + (now - 2)), 2000));

		// With one second left, the next tick reaches zero, which must stop the VPN and show the
		// time-over toast.
		field(main, "mLeftSecond").setInt(main, 1);
		assertTrue(phone.runUntil(() -> text(R.id.connect_status_desc).startsWith("Disconnected-"), 5000));
		assertTrue(toasts().contains("toast: The connection time is over"));
	}

	@Test
	public void addTimePlaysARewardedVideoUnder1500SecondsAndRefusesAbove() throws Exception
	{
		server = new VpnServer();
		pickServer(0);
		connect();
		// The result is dropped so that the toast lists compared below hold only what the clicks
		// produce.
		toasts();
		Field left = field(main, "mLeftSecond");

		left.setInt(main, 1000);
		// No looper runs between the click and the check, so no tick changes the count: 1000 below
		// 1500 gets a rewarded video worth 600, giving 1600.
		main.findViewById(R.id.add_time_btn).performClick();
		assertEquals(1600, leftSeconds());
		assertEquals(Collections.singletonList("toast: You got 600 more seconds"), toasts());

		left.setInt(main, 1500);
		// Exactly 1500 is refused, so the limit is strictly below 1500, and the left time stays as
		// it was.
		main.findViewById(R.id.add_time_btn).performClick();
		assertEquals(1500, leftSeconds());
		assertEquals(Collections.singletonList("toast: You still have plenty of time left"), toasts());
	}

	@Test
	public void connectedShowsTheBannerAndAFullScreenAdEvery300Ticks() throws Exception
	{
		server = new VpnServer();
		pickServer(0);
		connect();
		assertTrue(phone.runUntil(() -> leftSeconds() > 3600, 3000));
		// The first tick after connecting both takes its one second and shows a full-screen ad
		// worth 1800, giving 3600 - 1 + 1800 = 5399.
		assertEquals(3600 - 1 + 1800, leftSeconds());
		LinearLayout layout = (LinearLayout) main.findViewById(R.id.mainLayout);
		// AdMob.ShowBanner(true) inserts the banner at index getChildCount(), so it must be the
		// last child of mainLayout.
		assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof AdView);

		toasts();
		// After the first tick, 300 more calls to checkTimeout show no ad; the call after them
		// shows one and adds 1800 on top of the one second it takes.
		for (int tick = 0; tick < 300; tick++)
		{
			main.checkTimeout();
		}
		assertEquals(Collections.emptyList(), toasts());
		int now = leftSeconds();
		main.checkTimeout();
		assertEquals(now - 1 + 1800, leftSeconds());
		assertEquals(Collections.singletonList("toast: You got 1800 more seconds"), toasts());
	}

	@Test
	public void rttShowsOnlyWhenPositiveAndConnected()
	{
		// An RTT that arrives while disconnected is kept but not shown; the success broadcast then
		// shows the kept 40 ms, and an RTT of 0 drops the suffix.
		broadcast(CrossVpnService.CONNECT_RTT, 40);
		assertEquals("Disconnected-United States", text(R.id.connect_status_desc));
		broadcast(CrossVpnService.CONNECT_SUCCESS, 0);
		assertEquals("Connected-United States(40ms)", text(R.id.connect_status_desc));
		broadcast(CrossVpnService.CONNECT_RTT, 0);
		assertEquals("Connected-United States", text(R.id.connect_status_desc));
	}

	@Test
	public void serverListPicksJapanAndTheNextStartRestoresIt()
	{
		phone.tap(R.id.open_server_list);
		List<String> list = phone.screen();
		// "(*)" marks the server in use and "( )" the others.
		assertTrue(list.contains("United States  (*)") && list.contains("Japan  ( )"));
		phone.tapRow(1);
		phone.back();

		assertEquals("Japan", text(R.id.cur_server));
		assertEquals("Disconnected-Japan", text(R.id.connect_status_desc));
		// The pick is saved in the activity's preferences as the region's URL, and the next launch
		// reads it back and shows Japan.
		assertEquals(main.getString(R.string.jp_region_http), main.getPreferences(Context.MODE_PRIVATE).getString(MainActivity.URLKEY, null));
		phone.close();

		phone.launch();
		assertEquals("Japan", text(R.id.cur_server));
	}

	@Test
	public void serverListFallsBackToTheFirstServerForAStoredPositionPastTheList()
	{
		// A stored position of 5 is past the end of the list, so going back must report position 0
		// with the first server's URL.
		ServerlistActivity list = Robolectric.buildActivity(ServerlistActivity.class,
				new Intent().putExtra(ServerlistActivity.ServerRegionPosParam, 5)).setup().get();
		list.onBackPressed();
		Intent result = shadowOf(list).getResultIntent();
		assertEquals(0, result.getIntExtra(ServerlistActivity.ServerRegionPosParam, -1));
		assertEquals(list.getString(R.string.us_region_http), result.getStringExtra(ServerlistActivity.ServerURLParam));
	}

	@Test
	public void appFilterListsOtherAppsAndTheExcludedOneStaysOutOfTheVpn() throws Exception
	{
		server = new VpnServer();
		pickServer(0);
		phone.tap(R.id.open_appfilter);
		assertTrue(phone.runUntil(() -> phone.top().findViewById(R.id.app_recycler_view) != null, 5000));
		phone.run(100);
		List<String> apps = phone.screen();
		assertTrue(apps.contains("browser  (*)") && apps.contains("mail  (*)") && apps.contains("maps  (*)"));
		// The app's own package must not be offered for filtering.
		assertFalse(apps.toString(), apps.contains("Bravelix  (*)"));

		// Rows are counted from the line after "Back", so the row index is the distance from that
		// line.
		int row = apps.indexOf("browser  (*)") - apps.indexOf("Back") - 1;
		phone.tapRow(row);
		assertTrue(phone.screen().contains("browser  ( )"));
		phone.back();
		// Unticking a row saves that package in the AppFilterKey string set.
		assertEquals(Collections.singleton("com.example.browser"), main.getPreferences(Context.MODE_PRIVATE).getStringSet(MainActivity.AppFilterKey, null));

		connect();
		// On connect, the saved package is passed to the VPN builder as a disallowed app, so its
		// traffic stays outside the tunnel.
		assertEquals(Collections.singletonList("com.example.browser"), ShadowTunVpnBuilder.disallowedApps);
	}

	@Test
	public void shareOpensAChooserForPlainText()
	{
		phone.tap(R.id.open_share);
		assertTrue(phone.screen().contains("chooser \"Send to\": android.intent.action.SEND text/plain \"Bravelix: a free VPN for your phone.\""));
	}

	@Test
	public void destroyUnbindsTheService() throws Exception
	{
		server = new VpnServer();
		pickServer(0);
		connect();
		phone.close();
		// Closing the activity must unbind exactly the one connection it bound and leave none
		// bound.
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().isEmpty());
	}
}

package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

import bravelix.feiwu.bravelix.CrossVpnService;
import bravelix.feiwu.bravelix.MainActivity;

/**
 * Stand-in for the phone (Android's system and its user), with Robolectric as the host: a few other
 * apps installed, the app's real CrossVpnService bound when the app asks, the VPN consent allowed,
 * the activities the app asks for started and their results handed back, and the main looper kept
 * running in step with the clock. Steps: tap a view, tap a list row, back, wait, ping.
 */
public class Phone
{
	public static final String[] OTHER_APPS = {"com.example.browser", "com.example.mail", "com.example.maps"};

	private final Application mApp = RuntimeEnvironment.getApplication();
	private final Deque<Screen> mScreens = new ArrayDeque<>();
	private final List<String> mEvents = new ArrayList<>();
	private int mToastsSeen;
	private long mClock = System.currentTimeMillis();
	private final ServiceController<CrossVpnService> mService = Robolectric.buildService(CrossVpnService.class).create();

	/** An activity on the screen, and for a started one who asked for its result. */
	private static class Screen
	{
		ActivityController<? extends Activity> controller;
		Screen requester;
		Intent intent;
	}

	public Phone()
	{
		for (String name : OTHER_APPS)
		{
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.nonLocalizedLabel = name.substring(name.lastIndexOf('.') + 1);
			shadowOf(mApp.getPackageManager()).installPackage(info);
		}
		shadowOf(mApp).setComponentNameAndServiceForBindService(new ComponentName(mApp, CrossVpnService.class), mService.get().onBind(null));
	}

	/** Opens the app from the launcher. */
	public MainActivity launch()
	{
		Screen screen = new Screen();
		screen.controller = Robolectric.buildActivity(MainActivity.class).setup();
		mScreens.push(screen);
		run(0);
		return (MainActivity) screen.controller.get();
	}

	public Activity top()
	{
		return mScreens.peek().controller.get();
	}

	public void tap(int viewId)
	{
		top().findViewById(viewId).performClick();
		run(0);
	}

	/** Taps the part of the list's row that takes the row's clicks. */
	public void tapRow(int index)
	{
		RecyclerView list = find(top().getWindow().getDecorView(), RecyclerView.class);
		clickable(list.getLayoutManager().findViewByPosition(index)).performClick();
		run(0);
	}

	public void back()
	{
		Screen screen = mScreens.peek();
		screen.controller.get().onBackPressed();
		if (screen.controller.get().isFinishing())
		{
			mScreens.pop();
			ShadowActivity shadow = shadowOf(screen.controller.get());
			screen.controller.pause().stop().destroy();
			if (screen.requester != null)
			{
				shadowOf(screen.requester.controller.get()).receiveResult(screen.intent, shadow.getResultCode(), shadow.getResultIntent());
			}
		}
		run(0);
	}

	/** Closes every screen, the app's last. */
	public void close()
	{
		while (!mScreens.isEmpty())
		{
			mScreens.pop().controller.pause().stop().destroy();
		}
		run(0);
	}

	/** Switches the phone off: the app closes, and the system destroys the VPN service, which a closed app leaves running. */
	public void switchOff()
	{
		close();
		mService.destroy();
	}

	/** Keeps the main looper running for the given time. */
	public void run(long millis)
	{
		long end = System.currentTimeMillis() + millis;
		do
		{
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(0, now - mClock)));
			mClock = now;
			handleStarts();
			sleep(5);
		}
		while (System.currentTimeMillis() < end);
	}

	/** Runs the looper until the condition holds, at most for the given time; says if it held. */
	public boolean runUntil(java.util.function.BooleanSupplier condition, long millis)
	{
		long end = System.currentTimeMillis() + millis;
		while (!condition.getAsBoolean())
		{
			if (System.currentTimeMillis() > end)
			{
				return false;
			}
			run(0);
		}
		return true;
	}

	/** Another app's ICMP echo into the VPN; the reply that comes out, or null after two seconds. */
	public String ping(String address, int sequence) throws Exception
	{
		DatagramChannel tun = ShadowTunVpnBuilder.tunPeer;
		if (tun == null)
		{
			return null;
		}
		tun.configureBlocking(false);
		tun.write(ByteBuffer.wrap(IcmpEcho.request(ShadowTunVpnBuilder.address, address, sequence)));
		long start = System.currentTimeMillis();
		byte[] packet = new byte[2000];
		while (System.currentTimeMillis() - start < 2000)
		{
			ByteBuffer buffer = ByteBuffer.wrap(packet);
			if (tun.read(buffer) > 0)
			{
				String reply = IcmpEcho.describeReply(packet, buffer.position());
				if (reply != null)
				{
					return reply + " time=" + (System.currentTimeMillis() - start) + "ms";
				}
			}
			run(0);
		}
		return null;
	}

	/** The texts the top screen shows, then what else happened since the last look. */
	public List<String> screen()
	{
		List<String> lines = new ArrayList<>();
		if (mScreens.isEmpty())
		{
			lines.add("(the app is closed)");
		}
		else
		{
			texts(top().getWindow().getDecorView(), lines);
		}
		List<Toast> toasts = shadowOf(mApp).getShownToasts();
		for (; mToastsSeen < toasts.size(); mToastsSeen++)
		{
			TextView text = toasts.get(mToastsSeen).getView().findViewById(bravelix.feiwu.bravelix.R.id.toast_text);
			lines.add("toast: " + text.getText());
		}
		lines.addAll(mEvents);
		mEvents.clear();
		return lines;
	}

	private void texts(View view, List<String> lines)
	{
		if (!view.isShown())
		{
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
		{
			String mark = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "(*) " : "( ) ") : "";
			lines.add(mark + ((TextView) view).getText());
		}
		else if (view instanceof CompoundButton)
		{
			// A row's check mark goes after the row's text.
			String mark = ((CompoundButton) view).isChecked() ? "  (*)" : "  ( )";
			lines.add(lines.isEmpty() ? mark : lines.remove(lines.size() - 1) + mark);
		}
		if (view instanceof ViewGroup)
		{
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				texts(((ViewGroup) view).getChildAt(i), lines);
			}
		}
	}

	/** Answers what the app started: the VPN consent is allowed, its own activities open. */
	private void handleStarts()
	{
		Screen top = mScreens.peek();
		if (top == null)
		{
			return;
		}
		ShadowActivity shadow = shadowOf(top.controller.get());
		ShadowActivity.IntentForResult forResult;
		while ((forResult = shadow.getNextStartedActivityForResult()) != null)
		{
			Intent intent = forResult.intent;
			if (forResult.requestCode < 0)
			{
				continue; // a plain start, told below
			}
			if (intent.getComponent() == null)
			{
				mEvents.add("VPN consent: allowed");
				shadow.receiveResult(intent, Activity.RESULT_OK, null);
				continue;
			}
			Screen screen = new Screen();
			screen.requester = top;
			screen.intent = intent;
			screen.controller = Robolectric.buildActivity(activityClass(intent), intent).setup();
			mScreens.push(screen);
			return;
		}
		Intent started;
		while ((started = shadow.getNextStartedActivity()) != null)
		{
			if (Intent.ACTION_CHOOSER.equals(started.getAction()))
			{
				Intent target = started.getParcelableExtra(Intent.EXTRA_INTENT);
				mEvents.add("chooser \"" + started.getCharSequenceExtra(Intent.EXTRA_TITLE) + "\": " + target.getAction() + " "
						+ target.getType() + " \"" + target.getCharSequenceExtra(Intent.EXTRA_TEXT) + "\"");
			}
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent)
	{
		try
		{
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		}
		catch (ClassNotFoundException e)
		{
			throw new IllegalStateException(e);
		}
	}

	private static View clickable(View view)
	{
		if (view.hasOnClickListeners())
		{
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			View found = clickable(((ViewGroup) view).getChildAt(i));
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
		{
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
			{
				return found;
			}
		}
		return null;
	}

	private static void sleep(long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (InterruptedException e)
		{
			Thread.currentThread().interrupt();
		}
	}
}

package standin;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import bravelix.feiwu.bravelix.MainActivity;
import bravelix.feiwu.bravelix.R;

/**
 * The start: runs the app with Robolectric as its host and the VPN server stand-in, and does the
 * steps named in -Dsteps, printing what the screen shows after each. Steps: tap:VIEW_ID, row:N,
 * back, wait:SECONDS, ping:ADDRESS.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun
{
	@Test
	public void run() throws Exception
	{
		VpnServer server = new VpnServer();
		Phone phone = new Phone();
		// The phone starts with the US server chosen, so that no run asks the app's built-in address.
		Application app = RuntimeEnvironment.getApplication();
		app.getSharedPreferences("MainActivity", Context.MODE_PRIVATE).edit().putString(MainActivity.URLKEY, app.getString(R.string.us_region_http)).commit();
		MainActivity main = phone.launch();
		System.out.println("== open the app");
		print(phone.screen());
		int sequence = 0;
		for (String step : System.getProperty("steps", "").trim().split("\\s+"))
		{
			String[] parts = step.split(":", 2);
			if (step.isEmpty())
			{
				continue;
			}
			System.out.println("== " + step);
			switch (parts[0])
			{
				case "tap":
					phone.tap(main.getResources().getIdentifier(parts[1], "id", main.getPackageName()));
					break;
				case "row":
					phone.tapRow(Integer.parseInt(parts[1]));
					break;
				case "back":
					phone.back();
					break;
				case "wait":
					phone.run((long) (Double.parseDouble(parts[1]) * 1000));
					break;
				case "ping":
					String reply = phone.ping(parts[1], ++sequence);
					System.out.println("   " + (reply != null ? reply : "no reply from " + parts[1]));
					break;
				default:
					throw new IllegalArgumentException("unknown step: " + step);
			}
			print(phone.screen());
		}
		server.stop();
	}

	private static void print(List<String> screen)
	{
		for (String line : screen)
		{
			System.out.println("   " + line);
		}
	}
}

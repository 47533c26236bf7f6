package standin;

import android.net.VpnService;

import java.net.DatagramSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVpnService;

/**
 * Stand-in for Android's VPN device, which Robolectric lacks: protect(DatagramSocket) works; there
 * is no other route here for the socket to be kept out of.
 */
@Implements(VpnService.class)
public class ShadowTunVpnService extends ShadowVpnService
{
	@Implementation
	protected boolean protect(DatagramSocket socket)
	{
		return true;
	}
}

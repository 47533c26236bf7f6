package standin;

import android.net.VpnService;
import android.os.ParcelFileDescriptor;

import java.io.FileDescriptor;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.channels.DatagramChannel;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

/**
 * Stand-in for Android's VPN device, which Robolectric lacks: the Builder takes addresses, routes,
 * DNS servers and disallowed apps as given, and establish() hands back a tun, one end of a
 * connected loopback UDP pair that carries one IP packet a datagram. The other end, tunPeer, is
 * where the other apps of the phone send and receive through the VPN.
 */
@Implements(VpnService.Builder.class)
public class ShadowTunVpnBuilder
{
	/** The phone's side of the last tun established. */
	public static volatile DatagramChannel tunPeer;
	/** The apps kept out of the last tun established. */
	public static volatile List<String> disallowedApps = new ArrayList<>();
	/** The address the last tun was given. */
	public static volatile String address;
	/** The app's side of the last tun, kept reachable: a collected channel closes the descriptor. */
	private static volatile DatagramChannel tunInUse;

	@RealObject
	private VpnService.Builder mBuilder;
	private String mAddress;
	private final List<String> mDisallowed = new ArrayList<>();

	@Implementation
	protected VpnService.Builder addAddress(String address, int prefixLength) throws IOException
	{
		mAddress = InetAddress.getByName(address).getHostAddress();
		return mBuilder;
	}

	@Implementation
	protected VpnService.Builder addRoute(String address, int prefixLength) throws IOException
	{
		InetAddress.getByName(address);
		return mBuilder;
	}

	@Implementation
	protected VpnService.Builder addDnsServer(String address) throws IOException
	{
		InetAddress.getByName(address);
		return mBuilder;
	}

	@Implementation
	protected VpnService.Builder addDisallowedApplication(String packageName)
	{
		mDisallowed.add(packageName);
		return mBuilder;
	}

	@Implementation
	protected ParcelFileDescriptor establish() throws Exception
	{
		DatagramChannel tun = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		DatagramChannel peer = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		tun.connect(peer.getLocalAddress());
		peer.connect(tun.getLocalAddress());
		// The socket's own descriptor, so that reads and writes on it move whole packets.
		FileDescriptor fd = (FileDescriptor) Class.forName("sun.nio.ch.SelChImpl").getMethod("getFD").invoke(tun);
		address = mAddress;
		disallowedApps = new ArrayList<>(mDisallowed);
		tunPeer = peer;
		tunInUse = tun;
		return new ParcelFileDescriptor(fd);
	}
}

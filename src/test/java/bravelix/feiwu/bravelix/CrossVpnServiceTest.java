/*
 * Creates a CrossVpnService and calls its methods directly, with no activity. doStartVPN is
 * pointed at a local HttpServer and observed through its SEND_TOACTIVITY broadcasts; bindVirtualIp
 * gets JSON config strings together with Rudp objects whose callbacks do nothing or count; runLoop
 * runs on its own thread over a real pair of loopback DatagramChannels.
 */
package bravelix.feiwu.bravelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * CrossVpnService's rules for the token reply and the IP config.
 */
@RunWith(RobolectricTestRunner.class)
public class CrossVpnServiceTest
{
	private final CrossVpnService service = Robolectric.buildService(CrossVpnService.class).create().get();

	private Rudp rudp(int sendLimit)
	{
		// The callbacks do nothing; start is called so that the Rudp accepts sends.
		Rudp rudp = new Rudp(sendLimit, data -> { }, () -> { }, data -> { }, data -> { });
		rudp.start();
		return rudp;
	}

	/**
	 * Counts how many one-byte sends are accepted before the first refusal. No acks come, so each
	 * accepted packet stays in the send list and the count equals the limit, capped at 10; closing
	 * afterwards ends any resending.
	 */
	private static int sent(Rudp rudp)
	{
		int count = 0;
		BufferBase data = new BufferUdpSend();
		data.setBodySize(1);
		while (count < 10 && rudp.sendData(data) > 0)
		{
			count++;
		}
		rudp.close();
		return count;
	}

	@Test
	public void tokenReplyMissingAFieldOrNotJsonReportsADisconnect() throws Exception
	{
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// "/missing" answers JSON that lacks a field the service needs, and every other path
			// answers plain text that is not JSON.
			byte[] body = (exchange.getRequestURI().getPath().equals("/missing") ? "{\"key\":\"k\",\"ProxyHost\":\"127.0.0.1\"}" : "token").getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		List<Integer> codes = new ArrayList<>();
		LocalBroadcastManager.getInstance(service).registerReceiver(new BroadcastReceiver()
		{
			@Override
			public void onReceive(Context context, Intent intent)
			{
				codes.add(intent.getIntExtra("code", 0));
			}
		}, new IntentFilter(CrossVpnService.SEND_TOACTIVITY));

		String url = "http://127.0.0.1:" + server.getAddress().getPort();
		service.doStartVPN(url + "/missing", "us", null);
		service.doStartVPN(url + "/text", "us", null);
		long end = System.currentTimeMillis() + 5000;
		// Broadcasts are delivered on the main looper, so the wait keeps idling it, for up to 5000
		// ms, until both codes have arrived.
		while (codes.size() < 2 && System.currentTimeMillis() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		server.stop(0);
		// Both the incomplete JSON and the non-JSON reply must report CONNECT_FAIL, in the order
		// the requests were made.
		assertEquals(Arrays.asList(CrossVpnService.CONNECT_FAIL, CrossVpnService.CONNECT_FAIL), codes);
	}

	@Test
	public void ipConfigSendLimitSetsRudpsLimitAndItsAbsenceKeepsIt()
	{
		Rudp limited = rudp(5);
		// A SendLimit of 3 in the config replaces the limit of 5 given when the Rudp was built;
		// without the key, the limit stays 5.
		service.bindVirtualIp(limited, "{\"ClientIP\":\"10.8.0.2\",\"GatewayIP\":\"10.8.0.1\",\"SendLimit\":3}");
		Rudp kept = rudp(5);
		service.bindVirtualIp(kept, "{\"ClientIP\":\"10.8.0.2\",\"GatewayIP\":\"10.8.0.1\"}");
		assertEquals(3, sent(limited));
		assertEquals(5, sent(kept));
		service.doStopVPN();
	}

	@Test
	public void ipConfigThatFailsClosesTheRudp()
	{
		AtomicInteger closes = new AtomicInteger();
		Rudp rudp = new Rudp(5, data -> { }, closes::incrementAndGet, data -> { }, data -> { });
		rudp.start();
		// A config without GatewayIP fails, and the Rudp's close callback must run exactly once.
		service.bindVirtualIp(rudp, "{\"ClientIP\":\"10.8.0.2\"}");
		assertEquals(1, closes.get());
	}

	@Test
	public void loopHandsOnAFullSizeDatagramAndEndsWhenInterrupted() throws Exception
	{
		DatagramChannel peer = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		DatagramChannel tunnel = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		// Non-blocking and registered for reads, so the selector handed to runLoop wakes up when
		// the peer's datagram arrives.
		tunnel.connect(peer.getLocalAddress()).configureBlocking(false);
		Selector selector = Selector.open();
		tunnel.register(selector, SelectionKey.OP_READ);
		List<Integer> bodies = new CopyOnWriteArrayList<>();
		Rudp rudp = new Rudp(5, data -> { }, () -> { }, data -> { }, data -> bodies.add(data.getBodySize()));
		Thread loop = new Thread(() -> service.runLoop(rudp, selector));
		loop.start();

		// The header is a 2-byte total size that counts its own 7 header bytes, a 4-byte id of 0
		// and a 1-byte type, followed by enRudp_MaxPacketSize zero bytes, so the datagram is as
		// large as the loop has to accept.
		ByteBuffer datagram = ByteBuffer.allocate(7 + Rudp.enRudp_MaxPacketSize).putShort((short) (7 + Rudp.enRudp_MaxPacketSize)).putInt(0);
		// rewind sets the position back to 0 while the limit stays at capacity, so the whole
		// buffer is sent.
		datagram.put((byte) Rudp.enRudpPackageType_Data).rewind();
		peer.send(datagram, tunnel.getLocalAddress());
		long end = System.currentTimeMillis() + 2000;
		while (bodies.isEmpty() && System.currentTimeMillis() < end)
		{
			Thread.sleep(10);
		}
		loop.interrupt();
		loop.join(1000);
		// Exactly one body, of full size, must be handed on, and the interrupt must end the loop
		// within the one-second join.
		assertEquals(Arrays.asList(Rudp.enRudp_MaxPacketSize), bodies);
		assertFalse(loop.isAlive());
	}
}

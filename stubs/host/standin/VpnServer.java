package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import bravelix.feiwu.bravelix.BufferBase;
import bravelix.feiwu.bravelix.BufferUdpSend;
import bravelix.feiwu.bravelix.ICloseCallback;
import bravelix.feiwu.bravelix.INativeSend;
import bravelix.feiwu.bravelix.IRcvCallback;
import bravelix.feiwu.bravelix.ISendCallback;
import bravelix.feiwu.bravelix.Rudp;

/**
 * Stand-in for the VPN server (none can be had here), on 127.0.0.1. Over HTTP, any path answers
 * "?region=..&type=tun&protocol=udp" with a fresh key and its UDP address. Over UDP it speaks Rudp
 * through the project's own Rudp, one for each client: the first message must be a key it issued
 * (else it sends close), then it sends the IP config and answers IP packets as a gateway does: an
 * ICMP echo request to the gateway gets its echo reply; other packets are dropped.
 */
public class VpnServer
{
	public static final int HTTP_PORT = 18080;
	public static final String GATEWAY = "10.8.0.1";
	public static final int SEND_LIMIT = 200;

	private final HttpServer mHttp;
	private final DatagramChannel mUdp;
	private final Set<String> mKeys = ConcurrentHashMap.newKeySet();
	private final Map<SocketAddress, Session> mSessions = new ConcurrentHashMap<>();
	private int mNextClient = 2;

	public VpnServer() throws IOException
	{
		mUdp = DatagramChannel.open().bind(new InetSocketAddress("127.0.0.1", 0));
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", HTTP_PORT), 0);
		mHttp.createContext("/", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				String query = exchange.getRequestURI().getQuery();
				int code = 400;
				String reply = "{\"error\":\"region, type=tun and protocol=udp are needed\"}";
				if (query != null && query.matches("region=\\w+&type=tun&protocol=udp"))
				{
					String key = UUID.randomUUID().toString();
					mKeys.add(key);
					code = 200;
					reply = "{\"key\":\"" + key + "\",\"ProxyHost\":\"127.0.0.1\",\"ProxyPort\":" + ((InetSocketAddress) mUdp.getLocalAddress()).getPort() + "}";
				}
				byte[] body = reply.getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json");
				exchange.sendResponseHeaders(code, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
		});
		mHttp.start();
		Thread receiver = new Thread(new Runnable()
		{
			public void run()
			{
				receive();
			}
		}, "VpnServer");
		receiver.setDaemon(true);
		receiver.start();
	}

	/** Stops answering: HTTP and UDP are closed, the sessions dropped. */
	public void stop() throws IOException
	{
		mHttp.stop(0);
		mUdp.close();
		for (Session session : mSessions.values())
		{
			session.mRudp.close();
		}
	}

	private void receive()
	{
		try
		{
			while (true)
			{
				BufferBase data = new BufferUdpSend();
				ByteBuffer buffer = ByteBuffer.wrap(data.getBuffer(), 0, data.getBuffer().length);
				SocketAddress client = mUdp.receive(buffer);
				if (buffer.position() < data.getWriteOffset())
				{
					continue;
				}
				data.setBodySize(buffer.position() - data.getWriteOffset());
				Session session = mSessions.get(client);
				if (session == null)
				{
					session = new Session(client);
					mSessions.put(client, session);
					session.mRudp.start();
				}
				session.mRudp.inputRcvData(data);
			}
		}
		catch (IOException e)
		{
			// closed by stop()
		}
	}

	private class Session implements INativeSend, IRcvCallback, ICloseCallback, ISendCallback
	{
		private final SocketAddress mClient;
		private final Rudp mRudp;
		private String mClientIp;

		Session(SocketAddress client)
		{
			mClient = client;
			mRudp = new Rudp(100, this, this, this, this);
		}

		public void sendData(BufferBase data)
		{
			try
			{
				mUdp.send(ByteBuffer.wrap(data.getBuffer(), 0, data.getDataSize()), mClient);
			}
			catch (IOException e)
			{
				// the server is stopped
			}
		}

		public void onRcvData(BufferBase data)
		{
			byte[] body = new byte[data.getBodySize()];
			System.arraycopy(data.getBuffer(), data.getWriteOffset(), body, 0, body.length);
			if (mClientIp == null)
			{
				if (!mKeys.remove(new String(body, StandardCharsets.UTF_8)))
				{
					BufferBase close = new BufferUdpSend();
					mRudp.makeRstPacket(close.getBuffer());
					sendData(close);
					mRudp.close();
					return;
				}
				synchronized (VpnServer.this)
				{
					mClientIp = "10.8.0." + mNextClient++;
				}
				send(("{\"ClientIP\":\"" + mClientIp + "\",\"GatewayIP\":\"" + GATEWAY + "\",\"SendLimit\":" + SEND_LIMIT + "}").getBytes(StandardCharsets.UTF_8));
				return;
			}
			byte[] reply = IcmpEcho.reply(body, GATEWAY);
			if (reply != null)
			{
				send(reply);
			}
		}

		private void send(byte[] body)
		{
			BufferBase data = new BufferUdpSend();
			System.arraycopy(body, 0, data.getBuffer(), data.getWriteOffset(), body.length);
			data.setBodySize(body.length);
			mRudp.sendData(data);
		}

		public void onClose()
		{
			mSessions.remove(mClient);
		}

		public void onSendFinish(BufferBase data)
		{
		}
	}
}

package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the ad server (none can be had here), on 127.0.0.1: "valid?adplatform=NAME" answers
 * that platform's ids from its own table, and 404 for a platform it does not know.
 */
public class AdServer
{
	public static final int PORT = 18081;
	public static final Map<String, String> IDS = new HashMap<>();

	static
	{
		IDS.put("ChartBoost", "{\"appid\":\"server-chartboost-app\",\"appsignature\":\"server-chartboost-signature\"}");
		IDS.put("Unity", "{\"appid\":\"server-unity-game\",\"placement\":\"serverPlacement\"}");
	}

	private final HttpServer mHttp;

	public AdServer() throws IOException
	{
		mHttp = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
		mHttp.createContext("/valid", new HttpHandler()
		{
			public void handle(HttpExchange exchange) throws IOException
			{
				String query = exchange.getRequestURI().getQuery();
				String ids = query != null && query.startsWith("adplatform=") ? IDS.get(query.substring(11)) : null;
				byte[] body = (ids != null ? ids : "{\"error\":\"unknown adplatform\"}").getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(ids != null ? 200 : 404, body.length);
				try (OutputStream out = exchange.getResponseBody())
				{
					out.write(body);
				}
			}
		});
		mHttp.start();
	}

	public void stop()
	{
		mHttp.stop(0);
	}
}

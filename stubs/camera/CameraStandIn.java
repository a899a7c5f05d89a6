package camera;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Pattern;

/**
 * Stand-in for the network camera (a device) that the app queries over HTTP. It answers
 * param.cgi?action=list&group=... from its own parameter table and takes
 * focus.cgi?action=enable|disable, both behind Basic auth, on 127.0.0.1; as an HTTP proxy it also
 * serves requests for any other camera address. It serves no video: see stubs/liveMedia.
 *
 * Settings (a missing one takes its default): the four parameter names below, camera.user and
 * camera.password.
 */
public class CameraStandIn
{
	public static final String MODEL = "Properties.Firmware.Model";
	public static final String FOCUS_ASSIST = "Properties.ImageSource.FocusAssist";

	private static final String[][] DEFAULTS = {
		{MODEL, "N1000"},
		{"Image.I0.Appearance.Resolution", "1920x1080"},
		{"Image.I1.Appearance.Resolution", "1920x1080"},
		{FOCUS_ASSIST, "yes"},
	};

	/** The parameter table, listed in this order. */
	public final Map<String, String> parameters = new LinkedHashMap<>();
	/** Each request served, as "user /path?query". */
	public final List<String> requests = new CopyOnWriteArrayList<>();
	/** The focus assist state that focus.cgi last set. */
	public volatile String focusAssist = "disable";

	private final HttpServer server;

	public CameraStandIn(int port, Map<?, ?> settings) throws IOException
	{
		for (String[] parameter : DEFAULTS)
		{
			parameters.put(parameter[0], setting(settings, parameter[0], parameter[1]));
		}
		String user = setting(settings, "camera.user", "root");
		String password = setting(settings, "camera.password", "root");
		BasicAuthenticator authenticator = new BasicAuthenticator("camera")
		{
			@Override
			public boolean checkCredentials(String name, String secret)
			{
				return name.equals(user) && secret.equals(password);
			}
		};
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/param.cgi", this::list).setAuthenticator(authenticator);
		server.createContext("/focus.cgi", this::focus).setAuthenticator(authenticator);
		server.start();
		System.out.println("camera stand-in on 127.0.0.1:" + port() + ", user " + user + ", " + parameters);
	}

	public int port()
	{
		return server.getAddress().getPort();
	}

	public void stop()
	{
		server.stop(0);
	}

	private static String setting(Map<?, ?> settings, String name, String otherwise)
	{
		Object value = settings.get(name);
		return value == null ? otherwise : value.toString();
	}

	/** Lists, as Name="value" lines, each parameter that a group names; '*' stands for any characters. */
	private void list(HttpExchange exchange) throws IOException
	{
		Map<String, String> query = query(exchange);
		if (!"list".equals(query.get("action")))
		{
			answer(exchange, 400, "unknown action\n");
			return;
		}
		String[] groups = query.getOrDefault("group", "").split(",");
		StringBuilder body = new StringBuilder();
		for (Map.Entry<String, String> parameter : parameters.entrySet())
		{
			for (String group : groups)
			{
				if (Pattern.matches(Pattern.quote(group).replace("*", "\\E.*\\Q"), parameter.getKey()))
				{
					body.append(parameter.getKey()).append("=\"").append(parameter.getValue()).append("\"\n");
					break;
				}
			}
		}
		answer(exchange, 200, body.toString());
	}

	private void focus(HttpExchange exchange) throws IOException
	{
		String action = query(exchange).get("action");
		if (!"enable".equals(action) && !"disable".equals(action))
		{
			answer(exchange, 400, "unknown action\n");
			return;
		}
		focusAssist = action;
		System.out.println("camera stand-in: focus assist " + action);
		answer(exchange, 200, "OK\n");
	}

	private Map<String, String> query(HttpExchange exchange)
	{
		String query = exchange.getRequestURI().getQuery();
		requests.add(exchange.getPrincipal().getUsername() + " " + exchange.getRequestURI().getPath() + "?" + query);
		Map<String, String> fields = new HashMap<>();
		for (String field : (query == null ? "" : query).split("&"))
		{
			String[] pair = field.split("=", 2);
			fields.put(pair[0], pair.length > 1 ? pair[1] : "");
		}
		return fields;
	}

	private static void answer(HttpExchange exchange, int status, String body) throws IOException
	{
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody())
		{
			out.write(bytes);
		}
	}
}

package net.valmebex.vps;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the web callback server that CallbackService asks at
 * http://callback.example/vsservices/callback.aspx (a host outside the app). It runs the JDK's
 * HTTP server on 127.0.0.1; runs point the JVM's http.proxyHost/http.proxyPort at it, so the
 * app's unchanged URL reaches it. It keeps one session per login (guid) and answers the five
 * commands (login, connect, getStatus, hangUp, end) from its input in the service's XML reply
 * form. Query values are decoded as a real server decodes them ('%xx' escapes, and '+' as a space).
 */
public final class CallbackServer implements HttpHandler {
	/** Call states one poll after the other: source alerting, source connected, destination alerting, connected. */
	private static final int[] CALL_STATES = { 27, 28, 26, 9 };

	private final String login;
	private final String password;
	/** guid to the number of status polls of its call, or -1 once the call is hung up. */
	private final Map sessions = new HashMap();

	public CallbackServer(String login, String password) {
		this.login = login;
		this.password = password;
	}

	/**
	 * Starts a server on 127.0.0.1 at a free port (server.getAddress().getPort()) that accepts
	 * only these credentials.
	 */
	public static HttpServer start(String login, String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/vsservices/callback.aspx", new CallbackServer(login, password));
		server.start();
		return server;
	}

	private static Map parseQuery(String query) throws IOException {
		Map params = new HashMap();
		if (query != null) {
			String[] pairs = query.split("&");
			for (int i = 0; i < pairs.length; i++) {
				int eq = pairs[i].indexOf('=');
				if (eq > 0) {
					params.put(pairs[i].substring(0, eq), URLDecoder.decode(pairs[i].substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}

	private static boolean isEmpty(Object value) {
		return value == null || ((String) value).length() == 0;
	}

	private static String text(int code) {
		switch (code) {
		case 100: return "OK";
		case 101: return "Failed";
		case 102: return "Authorization failed";
		case 103: return "Login success";
		case 104: return "Wrong parameters";
		case 4: return "Hang up";
		case 9: return "Clients connected";
		case 26: return "Destination is alerting";
		case 27: return "Source is alerting";
		case 28: return "Source number connected";
		default: return "Unknown";
		}
	}

	/** Returns the reply code; a new guid goes into guidOut[0]. */
	private synchronized int answer(Map params, String[] guidOut) {
		String guid = (String) params.get("guid");
		if (guid == null) {
			if (!params.containsKey("login")) {
				return 104;
			}
			if (!login.equals(params.get("login")) || !password.equals(params.get("password"))) {
				return 102;
			}
			if (isEmpty(params.get("source")) || isEmpty(params.get("dest"))) {
				return 104;
			}
			guidOut[0] = UUID.randomUUID().toString();
			sessions.put(guidOut[0], Integer.valueOf(0));
			return 103;
		}
		Integer polls = (Integer) sessions.get(guid);
		if (polls == null) {
			return 101;
		}
		String cmd = (String) params.get("cmd");
		if ("connect".equals(cmd)) {
			if (isEmpty(params.get("source")) || isEmpty(params.get("dest"))) {
				return 104;
			}
			sessions.put(guid, Integer.valueOf(0));
			return 100;
		} else if ("getStatus".equals(cmd)) {
			int n = polls.intValue();
			if (n < 0) {
				return 4;
			}
			sessions.put(guid, Integer.valueOf(n + 1));
			return CALL_STATES[Math.min(n, CALL_STATES.length - 1)];
		} else if ("hangUp".equals(cmd)) {
			sessions.put(guid, Integer.valueOf(-1));
			return 100;
		} else if ("end".equals(cmd)) {
			sessions.remove(guid);
			return 100;
		}
		return 104;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String[] guid = new String[1];
		int code = answer(parseQuery(exchange.getRequestURI().getRawQuery()), guid);
		String xml = "<result><code>" + code + "</code><text>" + text(code) + "</text>"
				+ (guid[0] != null ? "<guid>" + guid[0] + "</guid>" : "") + "</result>";
		byte[] body = xml.getBytes("UTF-8");
		exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}
}

/*
 * start makes a throwaway keystore with keytool and uses it both for the HTTPS server and for the
 * socket factory that trust() returns. It then binds the proxy to the server's address. Each
 * tunnel copies bytes in two daemon threads until one side ends. answer keeps a poll count for
 * each guid under the instance lock, so repeated getStatus calls walk through CALL_STATES and then
 * stay on the last state until hangUp.
 */
package net.valmebex.vps;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

/**
 * Stand-in for the web callback server that CallbackService asks at
 * https://callback.example/vsservices/callback.aspx (a host outside the app). It runs the JDK's
 * HTTPS server on 127.0.0.1 with a certificate for callback.example that keytool makes at start,
 * behind a proxy that tunnels each CONNECT to it; runs point the JVM's https.proxyHost and
 * https.proxyPort at proxyPort() and trust trust(), so the app's unchanged URL reaches it. It keeps
 * one session per login (guid) and answers the five commands (login, connect, getStatus, hangUp,
 * end) from its input in the service's XML reply form. Query values are decoded as a real server
 * decodes them ('%xx' escapes, and '+' as a space).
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

	private HttpsServer server;
	private ServerSocket proxy;
	private SSLSocketFactory trust;

	/**
	 * Starts a server on 127.0.0.1, and its proxy at a free port, that accepts only these
	 * credentials.
	 */
	public static CallbackServer start(String login, String password) throws Exception {
		CallbackServer callback = new CallbackServer(login, password);
		File file = File.createTempFile("callback", ".p12");
		file.delete();
		char[] pass = "stand-in".toCharArray();
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
				"-alias", "callback", "-keyalg", "RSA", "-dname", "CN=callback.example", "-ext", "SAN=dns:callback.example",
				"-validity", "1", "-storetype", "PKCS12", "-keystore", file.getPath(), "-storepass", "stand-in")
				.inheritIO().start();
		if (keytool.waitFor() != 0) {
			throw new IOException("keytool failed");
		}
		KeyStore keys = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(file);
		keys.load(in, pass);
		in.close();
		file.delete();
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, pass);
		SSLContext serverContext = SSLContext.getInstance("TLS");
		serverContext.init(keyManagers.getKeyManagers(), null, null);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext clientContext = SSLContext.getInstance("TLS");
		clientContext.init(null, trustManagers.getTrustManagers(), null);
		callback.trust = clientContext.getSocketFactory();

		callback.server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		callback.server.setHttpsConfigurator(new HttpsConfigurator(serverContext));
		callback.server.createContext("/vsservices/callback.aspx", callback);
		callback.server.start();
		callback.proxy = new ServerSocket(0, 50, callback.server.getAddress().getAddress());
		Thread accept = new Thread(callback::acceptTunnels, "callback proxy");
		accept.setDaemon(true);
		accept.start();
		return callback;
	}

	public int proxyPort() {
		return proxy.getLocalPort();
	}

	/** Sockets that trust this server's certificate. */
	public SSLSocketFactory trust() {
		return trust;
	}

	public void stop() throws IOException {
		proxy.close();
		server.stop(0);
	}

	/** Answers each CONNECT with 200 and then carries its bytes to and from the HTTPS server. */
	private void acceptTunnels() {
		try {
			while (true) {
				Socket client = proxy.accept();
				InputStream in = client.getInputStream();
				int ends = 0;
				while (ends < 4) {
					int b = in.read();
					if (b < 0) {
						break;
					}
					ends = (b == '\r' || b == '\n') ? ends + 1 : 0;
				}
				Socket target = new Socket(server.getAddress().getAddress(), server.getAddress().getPort());
				client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes("US-ASCII"));
				pipe(in, target.getOutputStream(), target);
				pipe(target.getInputStream(), client.getOutputStream(), client);
			}
		} catch (IOException closed) {
		}
	}

	private static void pipe(final InputStream from, final OutputStream to, final Socket toSocket) {
		Thread thread = new Thread(() -> {
			byte[] buffer = new byte[4096];
			try {
				for (int n; (n = from.read(buffer)) > 0;) {
					to.write(buffer, 0, n);
				}
			} catch (IOException closed) {
			}
			try {
				toSocket.shutdownOutput();
			} catch (IOException closed) {
			}
		}, "callback tunnel");
		thread.setDaemon(true);
		thread.start();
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

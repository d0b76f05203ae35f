/*
 * Builds the command URLs for the callback server, then fetches and parses its XML replies;
 * ConnectThread, HangUpThread, EndThread and StatusChecker read and write its package-private
 * fields directly. The guid marks a session: login is built only without one and every other
 * command only with one, and each builder returns null otherwise. The stored login and password
 * let ConnectThread see whether the credentials changed since the last login.
 */
package net.valmebex.vps;

import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.XMLReader;

/**
 * A callback service handling HTTP requests.
 */
public final class CallbackService
{
	// These fields represent internal state of the service.
	/**
	 * GUID received from the server after login.
	 */
	String guid;

	/**
	 * Polls the server for the call status while a call is in progress.
	 */
	StatusChecker statusChecker;

	/**
	 * Client provided user credentials
	 */
	String login;
	/**
	 * Last credentials used to log in; ConnectThread compares new ones with these to decide
	 * whether a fresh login is needed.
	 */
	String password;

	/**
	 * Callback status listener
	 */
	CallbackListener listener;

	/**
	 * Build login command URL.
	 * 
	 * @return null if a GUID is already present
	 */
	final URL buildLoginUrl(String login, String password, String srcNumber,
			String dstNumber, int type) {
		URL url = null;
		try {
			// Uri.encode percent-encodes each value so characters such as + or & cannot break the
			// query, e.g. "+4812" is sent as "%2B4812".
			if (guid == null) {
				url = new URL("https://callback.example"
						+ "/vsservices/callback.aspx?"
						+ "login=" + Uri.encode(login)
						+ "&password=" + Uri.encode(password)
						+ "&dest=" + Uri.encode(dstNumber)
						+ "&source=" + Uri.encode(srcNumber)
						+ "&type=" + type);
			}
		} catch (MalformedURLException e) {
			return null;
		}
		return url;
	}

	/**
	 * Build connect command URL.
	 * 
	 * @return null if there is no GUID
	 */
	final URL buildConnectUrl(String srcNumber, String dstNumber, int type) {
		URL url = null;
		try {
			// Connect reuses the session guid instead of credentials; the numbers and type may
			// differ from the ones sent at login.
			if (guid != null) {
				url = new URL("https://callback.example"
						+ "/vsservices/callback.aspx?"
						+ "guid=" + Uri.encode(guid)
						+ "&cmd=" + "connect"
						+ "&source=" + Uri.encode(srcNumber)
						+ "&dest=" + Uri.encode(dstNumber)
						+ "&type=" + type);
			}
		} catch (MalformedURLException e) {
			return null;
		}
		return url;
	}

	/**
	 * Build call status polling URL.
	 * @return null if there is no GUID
	 */
	final URL buildStatusUrl() {
		URL url = null;
		try {
			if (guid != null) {
				url = new URL("https://callback.example"
						+ "/vsservices/callback.aspx?"
						+ "guid=" + Uri.encode(guid)
						+ "&cmd=" + "getStatus");
			}
		} catch (MalformedURLException e) {
			return null;
		}
		return url;
	}

	/**
	 * Build hang up URL.
	 * 
	 * @return null if there is no GUID
	 */
	final URL buildHangUpUrl() {
		URL url = null;
		try {
			if (guid != null) {
				url = new URL("https://callback.example"
						+ "/vsservices/callback.aspx?"
						+ "guid=" + Uri.encode(guid)
						+ "&cmd=" + "hangUp");
			}
		} catch (MalformedURLException e) {
			return null;
		}
		return url;
	}

	/**
	 * Build call ending URL.
	 * 
	 * @return null if there is no GUID
	 */
	final URL buildEndUrl() {
		URL url = null;
		try {
			if (guid != null) {
				url = new URL("https://callback.example"
						+ "/vsservices/callback.aspx?"
						+ "guid=" + Uri.encode(guid)
						+ "&cmd=" + "end");
			}
		} catch (MalformedURLException e) {
			return null;
		}
		return url;
	}

	/**
	 * Fetch service call result by requesting the URL and parsing the XML reply.
	 */
	static CallbackResult fetchResult(URL url) {
		ResultParser parser = new ResultParser();
		try {
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser sp = spf.newSAXParser();
			XMLReader xr = sp.getXMLReader();
			// Do not resolve external entities in the server reply.
			xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xr.setContentHandler(parser);
			URLConnection connection = url.openConnection();
			// A stalled connection or read fails after 5 seconds instead of holding the worker
			// thread indefinitely.
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			InputStream stream = connection.getInputStream();
			InputSource is = new InputSource(stream);
			xr.parse(is);
		} catch (IOException err) {
		} catch (Exception e) {
		}
		// Any failure, whether network, timeout or parse error, is caught, so the caller sees only
		// the parser's state: null unless a nonzero code was read, even if parsing stopped part
		// way.
		return parser.getResult();
	}

	/**
	 * Asynchronously send hangUp() command.
	 */
	public final void hangUp() {
		// Returns at once; the outcome is reported later through the listener as onHangUp or
		// onError(null).
		new HangUpThread(this).start();
	}

	/**
	 * Asynchronously send end() command.
	 */
	public final void endSession() {
		new EndThread(this).start();
	}

	/**
	 * Assign status listener.
	 */
	public final void setListener(CallbackListener listener) {
		this.listener = listener;
	}

	/**
	 * Check if a callback session is active.
	 */
	public final boolean isActive() {
		// ConnectThread sets the guid from a login reply; EndThread and a re-login clear it.
		return guid != null;
	}
}

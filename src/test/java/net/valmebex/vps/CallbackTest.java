/*
 * Drives CallbackActivity against a local CallbackServer. Before each test, the server is started
 * for user 100, the JVM's HTTPS proxy properties are pointed at it, its trust becomes the default
 * SSL socket factory, and the screen is opened. After each test, the screen is destroyed and all
 * three settings are restored before the server stops, so no later test's HTTPS traffic goes
 * through it. The tests then watch the status text and the accept and end-call buttons while the
 * screen's requests complete in the background.
 */
package net.valmebex.vps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.contacts.ContactsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

public class CallbackTest extends AppTestCase {
	private CallbackServer server;
	private SSLSocketFactory sockets;
	private ActivityController<CallbackActivity> controller;
	private CallbackActivity screen;

	/** The account's password holds '&', which a URL's query reserves. */
	@Override
	protected String[] settings() {
		// CallbackServer is started with this same password, so a call only connects if the
		// request carries the '&' intact, percent-encoded within the query.
		return new String[] { "settings_key_activation_code=stored", "settings_key_user_name=100",
				"settings_key_password=se&cret", "settings_key_sip_server=sip.example" };
	}

	/** The callback server stand-in on this machine, reached through the JVM's HTTPS proxy setting. */
	@Before
	public void startServerAndScreen() throws Exception {
		server = CallbackServer.start("100", "se&cret");
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(server.proxyPort()));
		// The previous default factory is saved because HttpsURLConnection's default is JVM-wide
		// and stopServer has to put it back.
		sockets = HttpsURLConnection.getDefaultSSLSocketFactory();
		HttpsURLConnection.setDefaultSSLSocketFactory(server.trust());
		controller = Robolectric.buildActivity(CallbackActivity.class).setup();
		screen = controller.get();
	}

	@After
	public void stopServer() throws Exception {
		// The screen is destroyed first, while the proxy and trust it may still use are in place.
		controller.destroy();
		System.clearProperty("https.proxyHost");
		System.clearProperty("https.proxyPort");
		HttpsURLConnection.setDefaultSSLSocketFactory(sockets);
		server.stop();
	}

	private String status() {
		return screen.statusText.getText().toString();
	}

	private void type(int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	@Test
	public void pickedNumbersConnectShowTheCallStatusesAndEnd() throws Exception {
		type(R.id.callback_edit_number_src, "+386-1-234");
		screen.findViewById(R.id.callback_btn_number_dst).performClick();
		IntentForResult picker = shadowOf(screen).getNextStartedActivityForResult();
		assertEquals(ContactsActivity.class.getName(), picker.intent.getComponent().getClassName());
		// The destination picker is started for a result with request code 2, and the phone_number
		// extra it returns must be copied into the destination field.
		assertEquals(2, picker.requestCode);
		shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putExtra("phone_number", "+44 20 7946 0958"));
		assertEquals("+44 20 7946 0958", ((EditText) screen.findViewById(R.id.callback_edit_number_dst)).getText().toString());

		tap(screen.findViewById(R.id.btn_callback_accept));
		// The accept button stays disabled while a call is being set up and is enabled again once
		// it ends.
		assertFalse(screen.findViewById(R.id.btn_callback_accept).isEnabled());
		final List<String> seen = new ArrayList<String>();
		waitFor(() -> {
			// A status is recorded only when it differs from the last one seen, so the list holds
			// each distinct status in order however many polls see it.
			if (seen.isEmpty() || !seen.get(seen.size() - 1).equals(status())) {
				seen.add(status());
			}
			return status().equals("Clients connected");
		});
		// Only the first status comes from the app's resources; the others are the texts the
		// server reports, shown as they are.
		assertEquals(Arrays.asList(screen.getString(R.string.callback_status_connecting), "Connected", "Source is alerting", "Source number connected",
				"Destination is alerting", "Clients connected"), seen);
		assertTrue(screen.findViewById(R.id.btn_callback_endcall).isEnabled());

		tap(screen.findViewById(R.id.btn_callback_endcall));
		// "Hang Up" from the hang-up, or "Hang up" (code 4) should a last poll see it first
		waitFor(() -> status().equalsIgnoreCase("Hang up") && screen.findViewById(R.id.btn_callback_accept).isEnabled());
		assertFalse(screen.findViewById(R.id.btn_callback_endcall).isEnabled());
	}

	@Test
	public void callKeyWithWrongCredentialsShowsTheServersErrorAndAMissingNumberTheScreensMessage() throws Exception {
		writeSettings("settings_key_activation_code=stored", "settings_key_user_name=100",
				"settings_key_password=wrong", "settings_key_sip_server=sip.example");
		type(R.id.callback_edit_number_src, "111");
		type(R.id.callback_edit_number_dst, "222");
		// The call key has the same effect as the accept button.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CALL));
		assertFalse(screen.findViewById(R.id.btn_callback_accept).isEnabled());
		// The server's failure text is shown verbatim as the status.
		waitFor(() -> status().equals("Autorization Failed"));
		waitFor(() -> screen.findViewById(R.id.btn_callback_accept).isEnabled());

		writeSettings(settings());
		// With correct credentials restored, an empty destination must still fail, this time with
		// the screen's own message.
		type(R.id.callback_edit_number_dst, "");
		tap(screen.findViewById(R.id.btn_callback_accept));
		waitFor(() -> status().equals("Wrong Parameters"));
		waitFor(() -> screen.findViewById(R.id.btn_callback_accept).isEnabled());
	}
}

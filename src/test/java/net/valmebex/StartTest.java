/*
 * Tests the start from the launcher. launch() follows the launcher activity to the screen it opens
 * and records any splash the dialer starts. The tests then check the activated start with
 * registration and splash, the serial prompt of an unactivated start, the dialogs for registration
 * failures, and how the app answers the platform's outgoing-call broadcast. Each test uses the
 * settings AppTestCase writes unless it writes its own before launch().
 */
package net.valmebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;

import net.valmebex.dialer.DialerActivity;
import net.valmebex.dialer.NativeCallmodeActivity;
import net.valmebex.dialer.SplashActivity;
import net.valmebex.settings.LicenceServer;
import net.valmebex.settings.SettingsActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The program's start from the launcher, activation, registration errors and native calls. */
public class StartTest extends AppTestCase {

	/** The splash screen the dialer opened over itself, if any. */
	private Intent splash;

	/** Starts the launcher activity the manifest names, as the home screen does; returns the next screen. */
	private Activity launch() throws Exception {
		// The launcher component comes from the package manager, so the test follows whatever the
		// manifest declares.
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> main = Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
		Activity started = Robolectric.buildActivity(main, launcher).setup().get();
		// The launcher activity only dispatches: it must finish at once and leave the real screen
		// as its next started intent.
		assertTrue(started.isFinishing());
		Intent next = shadowOf(started).getNextStartedActivity();
		Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
		// settle lets registration and its callbacks complete before any assertion; the splash is
		// then the screen's next started intent, or null if none was started.
		settle();
		splash = shadowOf(screen).getNextStartedActivity();
		return screen;
	}

	@After
	public void reachable() {
		// LicenceServer.unreachable is static, so it must be cleared after each test, or later
		// tests would find the server down.
		LicenceServer.unreachable = false;
	}

	@Test
	public void activatedStartOpensDialerAndRegisters() throws Exception {
		Activity screen = launch();
		assertTrue(screen instanceof DialerActivity);
		assertTrue(VippieApplication.getSipEngine().isRegistered());
		assertEquals("Registered", ((TextView) screen.findViewById(R.id.status_register)).getText().toString());
		// The splash is built from the intent the dialer started; the test expects it to finish
		// after 4 s of main-looper time.
		Activity shown = Robolectric.buildActivity(SplashActivity.class, splash).setup().get();
		assertEquals("Softphone", ((TextView) ((ViewGroup) shown.findViewById(android.R.id.content)).getChildAt(0)).getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertTrue(shown.isFinishing());
	}

	@Test
	public void unactivatedStartAsksForSerialWhichIsRefused() throws Exception {
		// Without the activation line the app starts at SerialInput instead of the dialer.
		writeSettings("settings_key_user_name=100", "settings_key_password=secret", "settings_key_sip_server=sip.example");
		Activity screen = launch();
		assertTrue(screen instanceof SerialInput);
		TextView serial = (TextView) screen.findViewById(R.id.serial_input_edit);
		View button = screen.findViewById(R.id.serial_input_button);

		// An empty serial shows no toast at all.
		button.performClick();
		assertEquals(0, ShadowToast.shownToastCount());

		// A well-formed serial that the licence server refuses gives a toast, no activation, and
		// the screen stays open.
		serial.setText("1234-5678");
		button.performClick();
		assertTrue(ShadowToast.showedToast(app.getString(R.string.toast_serial_incorrect)));
		assertFalse(VippieApplication.getSettings().isActivated());
		assertFalse(screen.isFinishing());

		// With the server unreachable the toast text differs and no screen is started.
		LicenceServer.unreachable = true;
		button.performClick();
		assertEquals(app.getString(R.string.toast_activation_error), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	/** A registration state from the network. */
	private AlertDialog registrationState(int code) throws Exception {
		// The code is delivered in one event; the dialog read back is the latest one created,
		// which may be an earlier one still open.
		network(l -> l.a(code));
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String message(AlertDialog dialog) {
		return shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void registrationErrorsShowOneDialogAtATime() throws Exception {
		Activity dialer = launch();
		AlertDialog dialog = registrationState(403);
		assertTrue(dialog.isShowing());
		assertEquals(app.getString(R.string.regstate_authentification_error), message(dialog));
		assertEquals("OK", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
		assertEquals("Settings", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// While the 403 dialog shows, a 500 creates no new dialog: the latest dialog is still the
		// same object.
		assertSame(dialog, registrationState(500));

		// Neutral closes it and the next error gets a new dialog: 408 shows the server-error text,
		// as 502 does further down.
		dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		dialog = registrationState(408);
		assertEquals(app.getString(R.string.regstate_server_error), message(dialog));
		// Positive opens SettingsActivity from the dialer.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals(SettingsActivity.class.getName(), shadowOf(dialer).getNextStartedActivity().getComponent().getClassName());

		dialog = registrationState(502);
		assertEquals(app.getString(R.string.regstate_server_error), message(dialog));
		// Cancelling without a button also lets a new dialog show, and 500 then gives the
		// unknown-error text.
		dialog.cancel();
		settle();
		dialog = registrationState(500);
		assertEquals(app.getString(R.string.regstate_unknown_error), message(dialog));

		// 200 closes the open error dialog, and a later 403 gets a new dialog.
		registrationState(200);
		assertFalse(dialog.isShowing());
		assertNotSame(dialog, registrationState(403));
	}

	/** Dials a number on the phone's own dialer: the ordered broadcast Android sends; returns the number it goes on with. */
	private String dialNatively(String number) throws Exception {
		// A one-element array lets the anonymous receiver hand its result out.
		final String[] result = new String[1];
		Intent intent = new Intent(Intent.ACTION_NEW_OUTGOING_CALL).putExtra(Intent.EXTRA_PHONE_NUMBER, number)
				.setComponent(new ComponentName(app, VippieApplication.NativeCallReceiver.class));
		// The final receiver runs after NativeCallReceiver and reads the result data it left. The
		// initial data is the number itself, so an unchanged number means the call went on
		// natively and null means the app took it over.
		app.sendOrderedBroadcast(intent, null, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				result[0] = getResultData();
			}
		}, null, Activity.RESULT_OK, number, null);
		settle();
		return result[0];
	}

	@Test
	public void nativeCallIsTakenOverOnceWhileRegistered() throws Exception {
		launch();
		// First dial: the result is cleared and NativeCallmodeActivity is started with the number.
		assertNull(dialNatively("5551234"));
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(NativeCallmodeActivity.class.getName(), started.getComponent().getClassName());
		assertEquals("5551234", started.getStringExtra("EXTRA_NUMBER"));

		// The same number dialed again passes unchanged and starts nothing, and the third attempt
		// is taken over again.
		assertEquals("5551234", dialNatively("5551234"));
		assertNull(shadowOf(app).getNextStartedActivity());
		assertNull(dialNatively("5551234"));
	}

	@Test
	public void nativeCallPassesThroughInOtherModes() throws Exception {
		// The same settings plus native_call_mode=1, under which the test expects the number to
		// pass through untouched.
		writeSettings("settings_key_activation_code=stored", "settings_key_user_name=100", "settings_key_password=secret",
				"settings_key_sip_server=sip.example", "settings_key_native_call_mode=1");
		launch();
		assertEquals("5551234", dialNatively("5551234"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}

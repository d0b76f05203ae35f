/*
 * Checks that the engine's state follows real user paths: a wrong password entered in Settings,
 * Quit from the dialer menu, the boot broadcast, and codec settings passed down to PJSIPWrapper.
 * Results are read either from VippieApplication.getSipEngine() or from PJSIPWrapper's static
 * state. Because PJSIPWrapper delivers its callbacks on its own event thread, each action is
 * followed by settle() before anything is checked. The base account's user and password are in
 * PJSIPWrapper's user table, so it registers with 200.
 */
package net.valmebex.sip;

import static net.valmebex.dialer.CallingTest.started;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.EditTextPreference;

import com.jalvatra.pjsipwrapper.PJSIPWrapper;
import com.jalvatra.sip.SipSession;

import java.util.Map;

import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.dialer.DialerActivity;
import net.valmebex.service.SipService;
import net.valmebex.settings.SettingsActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The SIP engine's jobs, from the dialer's start through the app's own SipService and the SIP stand-in. */
public class SipEngineTest extends AppTestCase {
	@Rule
	public final TestName test = new TestName();

	/** The service starts the engine with these settings, before each test. */
	@Override
	protected String[] settings() {
		// This test is chosen by the running test's name, and the only difference from the
		// complete account is G729 switched off.
		if (test.getMethodName().startsWith("codecPriorities")) {
			return new String[] { "settings_key_activation_code=stored", "settings_key_user_name=100", "settings_key_password=secret",
					"settings_key_sip_server=sip.example", "settings_key_G729=false" };
		}
		return super.settings();
	}

	private DialerActivity startDialer() throws Exception {
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		settle();
		return dialer;
	}

	@Test
	public void wrongPasswordEnteredInSettingsIsRefusedWith403AndTheErrorDialog() throws Exception {
		DialerActivity dialer = startDialer();
		assertTrue(VippieApplication.getSipEngine().isRegistered());
		// started() is called once first, so that the call after the menu click returns the intent
		// that click started.
		started();
		shadowOf(dialer).clickMenuItem(R.id.dialer_menu_preferences);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, started()).setup();
		((EditTextPreference) settings.get().getPreferenceScreen().findPreference("settings_key_password")).setText("wrong");
		settings.pause();
		settle();
		SipSession session = VippieApplication.getSipEngine();
		assertFalse(session.isRegistered());
		// PJSIPWrapper answers 403 whenever the password does not match its table entry for the
		// user.
		assertEquals(403, session.getStatus());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals(dialer.getString(R.string.regstate_authentification_error), shadowOf(dialog).getMessage());
		// after OK, the user comes back to Settings and leaves it unchanged: no second registration, no dialog
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		settings.resume().pause();
		settle();
		// assertSame is used because any new registration failure would have left a different
		// dialog as the latest.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void quitFromTheDialerMenuUnregistersAndStops() throws Exception {
		DialerActivity dialer = startDialer();
		shadowOf(dialer).clickMenuItem(R.id.dialer_menu_quit);
		settle();
		SipSession session = VippieApplication.getSipEngine();
		assertFalse(session.isConnected() || session.isRegistered());
		assertTrue(dialer.isFinishing());
		// Quit must also clear SipManager's service reference and ask for SipService to be
		// stopped. Robolectric only records the stop, so the test destroys the service itself
		// before checking that every engine account has been removed.
		assertNull(SipManager.getSipService());
		assertEquals(SipService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		assertEquals(0, PJSIPWrapper.getAccounts().length);
	}

	@Test
	public void bootStartsTheEngineWhenAutoStartIsOn() throws Exception {
		// The session is reset and settled before the broadcast, so the registration checked
		// afterwards has to come from the boot path.
		VippieApplication.resetSession();
		settle();
		// setPackage limits the broadcast to this app's receivers.
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
		settle();
		assertTrue(VippieApplication.getSipEngine().isRegistered());
	}

	@Test
	@SuppressWarnings("unchecked")
	public void codecPrioritiesFromSettingsReachTheEngine() throws Exception {
		startDialer();
		// getStatic reads the map that setCodecPriority fills. 0 for G729 follows from
		// settings_key_G729=false, and 64 is the priority the app gives PCMA/8000 for this
		// account.
		Map<String, Integer> priorities = (Map<String, Integer>) getStatic(PJSIPWrapper.class, "codecPriorities");
		assertEquals(Integer.valueOf(0), priorities.get("G729"));
		assertEquals(Integer.valueOf(64), priorities.get("PCMA/8000"));
	}
}

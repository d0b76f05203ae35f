/*
 * Checks SettingsActivity against the file VippieSettings keeps in app-private storage: what the
 * screen shows from that file, what it writes back after an edit, and how registration responds.
 * Every test starts from the account in settings(), which has no password and so fails to register
 * until one is entered. It also has a frame rate that is not a number, which must be replaced by
 * the time a test runs.
 */
package net.valmebex.settings;

import static org.junit.Assert.*;

import android.preference.EditTextPreference;
import android.preference.PreferenceScreen;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.VippieApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTestCase {

	/** An activated app whose account has no password yet, and a frame rate that is no number. */
	@Override
	protected String[] settings() {
		return new String[] { "settings_key_activation_code=stored", "settings_key_user_name=100",
				"settings_key_sip_server=sip.example", "settings_key_video_fps=fast" };
	}

	private List<String> settingsFile() throws Exception {
		List<String> lines = new ArrayList<>();
		// The file is read as UTF-8 line by line, so each key=value entry can be matched whole
		// with contains. If the file does not exist, openFileInput throws.
		BufferedReader in = new BufferedReader(new InputStreamReader(app.openFileInput(VippieSettings.FILE_NAME), "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			lines.add(line);
		}
		in.close();
		return lines;
	}

	@Test
	public void accountCompletedInSettingsIsSavedAndRegisters() throws Exception {
		settle();
		// Without a password, start-up must show the configure-account toast and must not
		// register.
		assertTrue(ShadowToast.showedToast(app.getString(R.string.error_configure_account)));
		assertFalse(VippieApplication.getSipEngine().isRegistered());

		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		PreferenceScreen screen = settings.get().getPreferenceScreen();
		((EditTextPreference) screen.findPreference("settings_key_password")).setText("secret");
		((EditTextPreference) screen.findPreference("settings_key_user_name")).setText("200");
		((EditTextPreference) screen.findPreference("settings_key_display_name")).setText("Анна");
		// Pausing the screen is when the edited values are saved and applied. settle() lets the
		// registration answer arrive.
		settings.pause();
		settle();

		assertTrue(settingsFile().contains("settings_key_password=secret"));
		assertTrue(settingsFile().contains("settings_key_user_name=200"));
		assertTrue(VippieApplication.getSipEngine().isRegistered());
		assertEquals("200", VippieApplication.getSettings().getUserName());
		// After resetSettings the display name is expected to come back unchanged, non-ASCII
		// letters included.
		VippieApplication.resetSettings();
		assertEquals("Анна", VippieApplication.getSettings().getDisplayName());
	}

	@Test
	public void screenShowsStoredValuesAndOnlyTheOptionsInUse() throws Exception {
		PreferenceScreen screen = Robolectric.buildActivity(SettingsActivity.class).setup().get().getPreferenceScreen();
		// A filled-in preference shows its value as its summary, while an empty display name keeps
		// the summary text from resources.
		assertEquals("100", screen.findPreference("settings_key_user_name").getSummary());
		assertEquals(app.getString(R.string.settings_key_display_name_summary), screen.findPreference("settings_key_display_name").getSummary());
		assertEquals("Ask for each call", screen.findPreference("settings_key_native_call_mode").getSummary());
		assertEquals("sip.example", ((EditTextPreference) screen.findPreference("settings_key_sip_server")).getText());
		// Options the app does not use are missing from the screen altogether, not merely
		// disabled.
		assertNull(screen.findPreference("settings_key_outbound_proxy"));
		assertNull(screen.findPreference("settings_key_transport"));
		assertNull(screen.findPreference("settings_screen_video"));
		assertNull(screen.findPreference("settings_key_activation_code"));
	}

	@Test
	public void serviceStartRepairsNumbersInTheFile() throws Exception {
		// The test itself does nothing first: by the time it runs, the unreadable frame rate has
		// already become 10, both in memory and in the file.
		assertEquals(10, VippieApplication.getSettings().getFrameRate());
		assertTrue(settingsFile().contains("settings_key_video_fps=10"));
		assertTrue(VippieApplication.getSettings().isActivated());
	}
}

/*
 * Checks the rate screen both ways it opens: from the dialer's menu with a typed prefix, or with
 * EXTRA_PREFIX, in which case the prefix field is hidden and the lookup runs at once. shown joins
 * destination, rate and duration with '|'. The expected values follow PJSIPWrapper's rate table:
 * the longest matching prefix wins, and the duration is 10.0 credit divided by the rate,
 * truncated.
 */
package net.valmebex.vps;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.dialer.DialerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CheckrateTest extends AppTestCase {
	private static String shown(CheckrateActivity screen) {
		return screen.destinationText.getText() + "|" + screen.rateText.getText() + "|" + screen.durationText.getText();
	}

	@Test
	public void typedPrefixShowsDestinationRateAndDurationAndEmptyPrefixDoesNothing() throws Exception {
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		settle();
		shadowOf(dialer).clickMenuItem(R.id.dialer_menu_checkrate);
		Intent intent = shadowOf(dialer).getNextStartedActivity();
		assertEquals(CheckrateActivity.class.getName(), intent.getComponent().getClassName());
		CheckrateActivity screen = Robolectric.buildActivity(CheckrateActivity.class, intent).setup().get();
		assertEquals(View.VISIBLE, screen.prefixEdit.getVisibility());

		screen.prefixEdit.setText("4471234");
		screen.findViewById(R.id.checkrate_btn_checkrate).performClick();
		settle();
		// 4471234 matches both 44 and 447; the longer prefix wins, and 10.0 / 0.150 = 66.67
		// truncates to 66.
		assertEquals("United Kingdom Mobile|0.150|66", shown(screen));

		screen.prefixEdit.setText("");
		screen.findViewById(R.id.checkrate_btn_checkrate).performClick();
		settle();
		// An empty prefix leaves the previous result on screen unchanged.
		assertEquals("United Kingdom Mobile|0.150|66", shown(screen));
	}

	@Test
	public void prefixGivenByTheDialerIsCheckedAtOnce() throws Exception {
		Robolectric.buildActivity(DialerActivity.class).setup();
		settle();
		Intent intent = new Intent(app, CheckrateActivity.class).putExtra("EXTRA_PREFIX", "+49 30 1234");
		CheckrateActivity screen = Robolectric.buildActivity(CheckrateActivity.class, intent).setup().get();
		settle();
		assertEquals(View.GONE, screen.prefixEdit.getVisibility());
		// Dropping non-digits turns "+49 30 1234" into 49301234, whose longest match is 49 (491
		// does not match), and 10.0 / 0.025 gives 400.
		assertEquals("Germany|0.025|400", shown(screen));
	}
}

package net.valmebex;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import net.valmebex.dialer.DialerActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SmokeTest extends AppTestCase {
	@Test
	public void activatedStartOpensDialerAndRegisters() throws Exception {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(DialerActivity.class.getName(), next.getComponent().getClassName());
		Robolectric.buildActivity(DialerActivity.class, next).setup();
		settle();
		assertTrue(VippieApplication.getSipEngine().isRegistered());
	}
}

/*
 * Tests the dialer screen on its own. It covers the registration status, key feedback, the
 * empty-number toast, the contacts and history list with its filter and context menu, the
 * voicemail prompt, and the interception of the phone app's outgoing calls. Each test's stored
 * settings come from settings(), which reads the running method's name from the TestName rule, so
 * a test's name decides its account. Context menus are built directly with ContextMenuBuilder and
 * dispatched to the activity. List contents are awaited with loaded(), which CallingTest also
 * uses.
 */
package net.valmebex.dialer;

import static net.valmebex.dialer.CallingTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Vibrator;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.MenuItem;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.Date;

import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.contacts.ContactInfoActivity;
import net.valmebex.vps.CheckrateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class DialerTest extends AppTestCase {

	@Rule
	public TestName test = new TestName();

	/** The account, and the voicemail number for the voicemail test; no account for the test without one. */
	@Override
	protected String[] settings() {
		// A name starting with "without" gets no user name, password or server, so the engine has
		// no account to register with.
		if (test.getMethodName().startsWith("without")) {
			return new String[] { "settings_key_activation_code=stored" };
		}
		return new String[] { "settings_key_activation_code=stored", "settings_key_user_name=100", "settings_key_password=secret",
				"settings_key_sip_server=sip.example", test.getMethodName().startsWith("voicemailDialog") ? "settings_key_voice=800" : "" };
	}

	private ActivityController<DialerActivity> open() throws Exception {
		ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class,
				new Intent(app, DialerActivity.class)).setup();
		settle();
		return dialer;
	}

	private static String status(DialerActivity dialer) {
		return ((TextView) dialer.findViewById(R.id.status_register)).getText().toString();
	}

	@Test
	public void withoutAnAccountItStaysNotRegistered() throws Exception {
		DialerActivity dialer = open().get();
		assertEquals("Not registered", status(dialer));
		assertFalse(VippieApplication.getSipEngine().isRegistered());
	}

	@Test
	public void keyTonesAndVibrationFollowTheSettings() throws Exception {
		ActivityController<DialerActivity> controller = open();
		DialerActivity dialer = controller.get();
		tap(dialer.findViewById(R.id.dialpad_btn_5));
		Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
		// With the default settings, a key tap vibrates for 30 ms and plays the key's own sound.
		assertEquals(30, shadowOf(vibrator).getMilliseconds());
		assertTrue(played(R.raw.btn_5));
		assertEquals("5", ((TextView) dialer.findViewById(R.id.dialpad_number)).getText().toString());
		writeSettings("settings_key_activation_code=stored", "settings_key_keytones=false", "settings_key_vibration=false");
		// The test relies on the pause and resume to pick up the changed settings. The vibrator is
		// reset afterwards so the earlier 30 ms vibration does not count.
		controller.pause().resume();
		shadowOf(vibrator).reset();
		tap(dialer.findViewById(R.id.dialpad_btn_6));
		assertFalse(shadowOf(vibrator).isVibrating());
		assertFalse(played(R.raw.btn_6));
	}

	private static boolean played(int sound) throws Exception {
		// soundPool is a private static field, read by reflection; a null pool counts as not
		// played.
		java.lang.reflect.Field pool = net.valmebex.dialer.widget.buttons.DialpadButton.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		SoundPool soundPool = (SoundPool) pool.get(null);
		return soundPool != null && shadowOf(soundPool).wasResourcePlayed(sound);
	}

	@Test
	public void anEmptyNumberGivesItsToast() throws Exception {
		DialerActivity dialer = open().get();
		// Drains the starts from opening, so the final assertNull proves that the tap started no
		// activity.
		started();
		tap(dialer.findViewById(R.id.btn_dialer_call));
		assertEquals("Enter a number first.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls().getCallCount());
		assertNull(started());
	}

	@Test
	public void contactsAndHistoryAreListedFilteredAndOfferTheirMenus() throws Exception {
		addContact("Alice", "5551234", Phone.TYPE_MOBILE);
		addContact("Bob", "7770000", Phone.TYPE_MOBILE);
		VippieApplication.getCallsLogStore().recordCall("5559999", 2, 0, new Date());
		DialerActivity dialer = open().get();
		started();
		// Three rows: the two contacts and the one call-log entry.
		ListAdapter list = loaded(dialer, 3);
		// the history row first, with the missed-call icon
		assertEquals(R.drawable.ic_list_missed_call, shadowOf(((android.widget.ImageView) list.getView(0, null, null)
				.findViewById(R.id.contacts_row_icon_type)).getDrawable()).getCreatedFromResId());
		type(dialer.getWindow().getDecorView(), "25");
		// The digits 25 leave only Alice; the same adapter object reports the filtered count.
		assertEquals(1, list.getCount());
		assertEquals("Alice", ((TextView) list.getView(0, null, null).findViewById(R.id.contacts_row_name)).getText().toString());
		// the row's menu: details, edit, call, message, check rate
		ContextMenuBuilder menu = contextMenu(dialer, 0);
		assertNotNull(menu.findItem(1));
		assertNull(menu.findItem(2));
		// Item 6 starts CheckrateActivity with the row's number as its prefix extra. Items 1 and 4
		// then open the contact details and place a call to the same number.
		select(dialer, menu, 6);
		Intent checkrate = started();
		assertEquals(CheckrateActivity.class.getName(), checkrate.getComponent().getClassName());
		assertEquals("5551234", checkrate.getStringExtra("EXTRA_PREFIX"));
		select(dialer, contextMenu(dialer, 0), 1);
		assertEquals(ContactInfoActivity.class.getName(), started().getComponent().getClassName());
		select(dialer, contextMenu(dialer, 0), 4);
		settle();
		assertEquals("5551234", calls().getForegroundCall().getRemoteNumber());
	}

	private static ContextMenuBuilder contextMenu(DialerActivity dialer, int position) {
		ContextMenuBuilder menu = new ContextMenuBuilder(dialer);
		AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(null, position, 0);
		// The menu info is set on the builder so the items onCreateContextMenu creates carry the
		// row position for onMenuItemSelected.
		menu.setCurrentMenuInfo(info);
		dialer.onCreateContextMenu(menu, dialer.contactsList.getListView(), info);
		return menu;
	}

	private static void select(DialerActivity dialer, ContextMenuBuilder menu, int id) {
		MenuItem item = menu.findItem(id);
		assertNotNull(item);
		// Dispatches the item as a window does for a context menu, so the activity's context-item
		// handling runs.
		dialer.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
	}

	/** Waits for the dialer's loader thread to list the rows. */
	static ListAdapter loaded(DialerActivity dialer, int rows) throws Exception {
		ListAdapter list = dialer.contactsList.getAdapter();
		// The rows come from a loader thread, so the wait is for an exact count; a list that ends
		// at any other count never satisfies it.
		waitFor(() -> list.getCount() == rows);
		return list;
	}

	@Test
	public void voicemailDialogCallsTheVoicemailNumber() throws Exception {
		DialerActivity dialer = open().get();
		started();
		// Voice-Message 2/5 reports two new messages, which is the count the dialog shows.
		network(l -> l.a("Messages-Waiting: yes\r\nVoice-Message: 2/5\r\n"));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have 2 new voice messages.", shadowOf(dialog).getMessage().toString());
		// the two heard, a new fax keeps messages waiting: no new voice messages, no new dialog
		network(l -> l.a("Messages-Waiting: yes\r\nVoice-Message: 0/7\r\nFax-Message: 1/0\r\n"));
		// The same dialog object means no second dialog was shown.
		assertSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
		// The positive button calls the voicemail number 800 from this test's settings and opens a
		// screen for that call.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("800", calls().getForegroundCall().getRemoteNumber());
		assertNotNull(started());
	}

	@Test
	public void voicemailWithoutANumberGivesItsToast() throws Exception {
		DialerActivity dialer = open().get();
		// a long press on 1 asks for the voicemail too
		dialer.findViewById(R.id.dialpad_btn_1).performLongClick();
		// This test's name does not start with "voicemailDialog", so no voicemail number is
		// stored.
		assertEquals("No voicemail number is set. Enter it in the settings.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, calls().getCallCount());
	}

	@Test
	public void nativeCallModeDialsNativelyOrThroughSip() throws Exception {
		open();
		started();
		// the phone app's outgoing call is intercepted while registered
		app.sendOrderedBroadcast(new Intent(Intent.ACTION_NEW_OUTGOING_CALL), null, null, null, android.app.Activity.RESULT_OK, "5550100", null);
		settle();
		Intent intent = started();
		NativeCallmodeActivity chooser = Robolectric.buildActivity(NativeCallmodeActivity.class, intent).setup().get();
		assertEquals("5550100", ((TextView) chooser.findViewById(R.id.dialog_title)).getText().toString());
		// The first choice hands the number back as an ACTION_CALL tel: intent. A fresh chooser
		// built from the same intent then tests the second choice, which places the call over SIP.
		shadowOf(chooser.getListView()).performItemClick(0);
		Intent dial = started();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals(Uri.parse("tel:5550100"), dial.getData());
		chooser = Robolectric.buildActivity(NativeCallmodeActivity.class, intent).setup().get();
		shadowOf(chooser.getListView()).performItemClick(1);
		settle();
		assertEquals("5550100", calls().getForegroundCall().getRemoteNumber());
	}
}

/*
 * Tests the contacts screens against the registered contacts provider and the app's own contacts
 * table, which keeps a SIP number and login per contact under the platform lookup key. The @Before
 * adds three contacts and starts the app until it is registered. Each test then opens
 * ContactsActivity, waits for its loader, and checks rows, search, calls, the row menu, details
 * and editing, pick mode for other screens, and the XMPP contact form. Lists are read through
 * their adapters and calls through the SIP engine's foreground call. Results between screens are
 * passed by hand with receiveResult, since Robolectric launches no started activity itself.
 */
package net.valmebex.contacts;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import net.valmebex.AppTestCase;
import net.valmebex.DatabaseProvider;
import net.valmebex.Main;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.dialer.DialerActivity;
import net.valmebex.messages.MessagesActivity;
import net.valmebex.service.xmpp.XmppContact;
import net.valmebex.vps.CallbackActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ContactsTest extends AppTestCase {
	/**
	 * The dialer started through Main; its menu opens the contacts screen.
	 */
	private DialerActivity dialer;

	/** Three contacts in the provider (Zed without a number), Ann's SIP number stored, then the app's start. */
	@Before
	public void startWithContacts() throws Exception {
		addContact("Ann Lee", "555123", Phone.TYPE_MOBILE, "555999", Phone.TYPE_HOME);
		addContact("Bob Smith", "777", Phone.TYPE_WORK);
		addContact("Zed");
		// Ann's SIP number goes into the app's table under her lookup key, so the list shows it
		// ahead of her phone numbers.
		ContentValues row = new ContentValues();
		row.put("key", lookupKey("Ann Lee"));
		row.put("sip_number", "4001");
		DatabaseProvider.getDatabase().insert("contacts", null, row);
		// Main is expected to start the dialer; registration is asserted because the call tests
		// read the SIP engine's foreground call.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		dialer = Robolectric.buildActivity(DialerActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		settle();
		assertTrue(VippieApplication.getSipEngine().isRegistered());
	}

	private String lookupKey(String name) {
		// Matches display_name exactly, and the name must exist: moveToFirst's result is not
		// checked, and reading an empty cursor throws.
		Cursor c = app.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { "lookup" }, "display_name = ?", new String[] { name }, null);
		c.moveToFirst();
		String key = c.getString(0);
		c.close();
		return key;
	}

	/** Opens the contacts screen as the dialer's menu does, or with the given intent. */
	private ContactsActivity openContacts(Intent intent) throws Exception {
		if (intent == null) {
			// A null intent takes the normal route through the dialer's menu; pick-mode tests pass
			// the intent another screen started for result.
			shadowOf(dialer).clickMenuItem(R.id.dialer_menu_contacts);
			intent = shadowOf(dialer).getNextStartedActivity();
		}
		ContactsActivity activity = Robolectric.buildActivity(ContactsActivity.class, intent).setup().get();
		waitForList(activity);
		return activity;
	}

	/** Waits until the loader thread has handed its items to the list. */
	private static void waitForList(ContactsActivity activity) throws Exception {
		View message = activity.findViewById(R.id.contacts_message);
		// One idle first lets the load the activity posted begin; waitFor then runs until the
		// loading message is hidden.
		shadowOf(Looper.getMainLooper()).idle();
		waitFor(() -> message.getVisibility() == View.GONE);
	}

	/** The rows as shown: name and number. */
	private static String rows(ContactsActivity activity) {
		// Each row renders as "name | number\n", so a contact without a number ends in "| " with
		// nothing after it.
		ListView list = activity.contactsList.getListView();
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			text.append(((TextView) row.findViewById(R.id.contacts_row_name)).getText()).append(" | ")
					.append(((TextView) row.findViewById(R.id.contacts_row_number)).getText()).append("\n");
		}
		return text.toString();
	}

	private static String dialed() throws Exception {
		// settle first, so the call the tap started has reached the call manager.
		settle();
		return VippieApplication.getSipEngine().getCallManager().getForegroundCall().getRemoteNumber();
	}

	/** Long-presses a row and picks the context menu's entry at the given index. */
	private static void rowMenu(ContactsActivity activity, int position, int index) {
		ListView list = activity.contactsList.getListView();
		shadowOf(Looper.getMainLooper()).idle();
		// getChildAt counts from the first visible row, so position matches the adapter only while
		// the list is scrolled to the top.
		assertTrue(list.showContextMenuForChild(list.getChildAt(position)));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String[] items(AlertDialog dialog) {
		CharSequence[] items = shadowOf(dialog).getItems();
		String[] text = new String[items.length];
		for (int i = 0; i < items.length; i++) {
			text[i] = items[i].toString();
		}
		return text;
	}

	@Test
	public void listShowsContactsWithNumbersAndSipNumber() throws Exception {
		ContactsActivity contacts = openContacts(null);
		// Ann shows her SIP number as S: 4001 rather than a phone number, Bob his work number, and
		// Zed an empty number.
		assertEquals("Ann Lee | S: 4001\nBob Smith | W: 777\nZed | \n", rows(contacts));
	}

	@Test
	public void keypadSearchNarrowsListAndNoMatchOffersAdd() throws Exception {
		// Typing and clearing before the first load leaves an empty list.
		ContactAdapter early = new ContactAdapter(app);
		// The adapter has no items yet, so filtering and then clearing leave it empty.
		early.applyFilter("5");
		early.applyFilter(null);
		assertEquals(0, early.getCount());
		ContactsActivity contacts = openContacts(null);
		EditText search = (EditText) contacts.findViewById(R.id.contacts_search);
		// Search matches the start of a name by keypad digits or by letters: 76 are the keys of S
		// and M, so Bob Smith matches.
		search.setText("76");
		assertEquals("Bob Smith | W: 777\n", rows(contacts));
		search.setText("Bob");
		assertEquals("Bob Smith | W: 777\n", rows(contacts));
		// Numbers match from their start as well: 5559 begins 555999, and the matched number
		// replaces the SIP number on Ann's row.
		search.setText("5559");
		assertEquals("Ann Lee | H: 555999\n", rows(contacts));
		search.setText("");
		assertEquals(3, contacts.contactsList.getAdapter().getCount());
		// 999 ends 555999 but begins no number or name, so no row matches and the add button
		// shows.
		search.setText("999");
		View add = contacts.findViewById(R.id.btn_contacts_add);
		assertEquals(0, contacts.contactsList.getAdapter().getCount());
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		// The editor opens the platform's insert screen; the host adds the contact and answers.
		Intent edit = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		// The editor, opened with no contact, starts the platform's insert screen for result with
		// request code 0.
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, edit).setup().get();
		ShadowActivity.IntentForResult insert = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_INSERT, insert.intent.getAction());
		assertEquals(0, insert.requestCode);
		// The contact is added before the OK result, so the editor finds Carl Day and shows him
		// with the searched 999 as his SIP number.
		addContact("Carl Day", "123", Phone.TYPE_MOBILE);
		shadowOf(info).receiveResult(insert.intent, Activity.RESULT_OK, new Intent());
		assertEquals("Carl Day", ((TextView) info.findViewById(R.id.contact_info_name)).getText().toString());
		assertEquals("999", ((EditText) info.findViewById(R.id.contact_info_edit_number)).getText().toString());
		tap(info.findViewById(R.id.btn_right));
		assertTrue(info.isFinishing());
		// Saved with no login, which stored() renders as null.
		assertEquals("[999, null]", stored("Carl Day"));
	}

	/** The SIP number and login stored in the app's contacts table for the named contact. */
	private String stored(String name) {
		Cursor c = DatabaseProvider.getDatabase().query("contacts", new String[] { "sip_number", "sip_login" },
				"key = ?", new String[] { lookupKey(name) }, null, null, null);
		// Null when the app keeps no row for the contact.
		String result = c.moveToFirst() ? "[" + c.getString(0) + ", " + c.getString(1) + "]" : null;
		c.close();
		return result;
	}

	@Test
	public void tapCallsTheNumberOrOffersAChooser() throws Exception {
		ContactsActivity contacts = openContacts(null);
		ListView list = contacts.contactsList.getListView();
		// Bob has a single number, so a tap dials it directly and closes the list.
		list.performItemClick(null, 1, 0);
		assertEquals("777", dialed());
		assertTrue(contacts.isFinishing());
		contacts = openContacts(null);
		contacts.contactsList.getListView().performItemClick(null, 0, 0);
		AlertDialog chooser = ShadowAlertDialog.getLatestAlertDialog();
		// Ann has three numbers, offered SIP number first, then her phone numbers; item 2 is the
		// home number.
		assertArrayEquals(new String[] { "SIP number 4001", "Mobile 555123", "Home 555999" }, items(chooser));
		shadowOf(chooser).clickOnItem(2);
		assertEquals("555999", dialed());
	}

	@Test
	public void rowMenuOpensDetailsEditMessageCallAndDeletes() throws Exception {
		ContactsActivity contacts = openContacts(null);
		// Bob's id is read from his item so the intents below can be checked against it.
		long bob = ((PhoneContactItem) contacts.items[1]).getContact().getId();
		// Menu entries by index: 0 details, 1 edit, 2 call, 3 message, 4 delete.
		rowMenu(contacts, 1, 0);
		Intent details = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactInfoActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(bob, details.getLongExtra("EXTRA_CONTACT_ID", -1));
		rowMenu(contacts, 1, 1);
		Intent edit = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_EDIT, edit.getAction());
		assertEquals(bob, edit.getLongExtra("EXTRA_CONTACT_ID", -1));
		rowMenu(contacts, 1, 3);
		Intent message = shadowOf(contacts).getNextStartedActivity();
		assertEquals("777", message.getStringExtra("EXTRA_ADDRESS"));
		rowMenu(contacts, 1, 4);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(confirm).getMessage().toString().contains("Bob Smith"));
		confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitForList(contacts);
		// After confirming, the reloaded list has no Bob.
		assertEquals("Ann Lee | S: 4001\nZed | \n", rows(contacts));
		// Call on Ann opens the number chooser; item 1 there is her mobile number.
		rowMenu(contacts, 0, 2);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertEquals("555123", dialed());
		// A contact gone meanwhile (deleted by another app) cannot be deleted: an error shows.
		rowMenu(contacts, 1, 4);
		app.getContentResolver().delete(ContactsContract.RawContacts.CONTENT_URI, null, null);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(app.getString(R.string.contact_delete_error), ShadowToast.getTextOfLatestToast());
		// With the address book now empty, an insert answered OK has no new contact to edit: the
		// insert screen stays the last one started.
		shadowOf(contacts).clickMenuItem(0);
		ShadowActivity.IntentForResult insert = shadowOf(contacts).getNextStartedActivityForResult();
		shadowOf(contacts).receiveResult(insert.intent, Activity.RESULT_OK, new Intent());
		assertEquals(Intent.ACTION_INSERT, shadowOf(contacts).getNextStartedActivity().getAction());
	}

	@Test
	public void detailsShowNameNumbersAndKeepSipNumberAndLogin() throws Exception {
		ContactsActivity contacts = openContacts(null);
		ListView list = contacts.contactsList.getListView();
		// The row's action icon opens details, as menu entry 0 does.
		list.getAdapter().getView(1, null, list).findViewById(R.id.contacts_row_icon_action).performClick();
		Intent details = shadowOf(contacts).getNextStartedActivity();
		ContactInfoActivity info = Robolectric.buildActivity(ContactInfoActivity.class, details).setup().get();
		assertEquals("Bob Smith", ((TextView) info.findViewById(R.id.contact_info_name)).getText().toString());
		assertEquals("Work 777\n", numbers(info));
		// btn_left opens the platform's view screen for result; an OK answer returns to the
		// details.
		tap(info.findViewById(R.id.btn_left));
		ShadowActivity.IntentForResult view = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_VIEW, view.intent.getAction());
		shadowOf(info).receiveResult(view.intent, Activity.RESULT_OK, null);
		tap(info.findViewById(R.id.btn_right));
		// Back from the editor opened on the details returns to the details.
		info.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(View.GONE, info.findViewById(R.id.contact_info_edit).getVisibility());
		assertFalse(info.isFinishing());
		tap(info.findViewById(R.id.btn_right));
		((EditText) info.findViewById(R.id.contact_info_edit_number)).setText("4002");
		((EditText) info.findViewById(R.id.contact_info_edit_login)).setText("bob");
		// Saving 4002 and bob writes both and finishes; the list reloads and shows the new SIP
		// number.
		tap(info.findViewById(R.id.btn_right));
		assertTrue(info.isFinishing());
		assertEquals("[4002, bob]", stored("Bob Smith"));
		waitForList(contacts);
		assertTrue(rows(contacts).contains("Bob Smith | S: 4002\n"));
		info = Robolectric.buildActivity(ContactInfoActivity.class, details).setup().get();
		// Reopened details list the SIP number and login ahead of the phone numbers, and the
		// editor comes prefilled.
		assertEquals("SIP number 4002\nSIP login bob\nWork 777\n", numbers(info));
		tap(info.findViewById(R.id.btn_right));
		assertEquals("4002", ((EditText) info.findViewById(R.id.contact_info_edit_number)).getText().toString());
		((EditText) info.findViewById(R.id.contact_info_edit_number)).setText("");
		((EditText) info.findViewById(R.id.contact_info_edit_login)).setText("");
		// Saving both fields empty removes the app's row altogether, so stored() gives null and
		// the details show only phone numbers.
		tap(info.findViewById(R.id.btn_right));
		assertNull(stored("Bob Smith"));
		info = Robolectric.buildActivity(ContactInfoActivity.class, details).setup().get();
		assertEquals("Work 777\n", numbers(info));
		ListView numbers = (ListView) info.findViewById(R.id.contact_info_numbers);
		// Tapping a number row dials that number.
		numbers.performItemClick(null, 0, 0);
		assertEquals("777", dialed());
	}

	private static String numbers(ContactInfoActivity info) {
		ListView list = (ListView) info.findViewById(R.id.contact_info_numbers);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Each row renders as type label, a space, then the number.
			text.append(((TextView) row.findViewById(R.id.contacts_info_numbers_type)).getText()).append(" ")
					.append(((TextView) row.findViewById(R.id.contacts_info_numbers_number)).getText()).append("\n");
		}
		return text.toString();
	}

	@Test
	public void pickModeReturnsNumberToMessagesRecipientPanel() throws Exception {
		MessagesActivity messages = Robolectric.buildActivity(MessagesActivity.class).setup().get();
		// Messages asks for a contact with request code 10001, and openContacts builds the list
		// from that pick intent.
		messages.findViewById(R.id.btn_pick_contact).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(messages).getNextStartedActivityForResult();
		assertEquals(10001, pick.requestCode);
		ContactsActivity contacts = openContacts(pick.intent);
		// Only contacts with a number can be picked.
		assertEquals(2, contacts.contactsList.getAdapter().getCount());
		// Picking finishes the list with a result, which the test hands back to messages to fill
		// in the recipient.
		contacts.contactsList.getListView().performItemClick(null, 1, 0);
		assertTrue(contacts.isFinishing());
		shadowOf(messages).receiveResult(pick.intent, shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());
		assertEquals("777", ((EditText) messages.findViewById(R.id.edt_recipient_number)).getText().toString());
	}

	@Test
	public void pickModeReturnsNumbersToCallbackScreen() throws Exception {
		CallbackActivity callback = Robolectric.buildActivity(CallbackActivity.class).setup().get();
		// Source and destination use request codes 1 and 2, so one pick screen serves both fields.
		callback.findViewById(R.id.callback_btn_number_src).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(callback).getNextStartedActivityForResult();
		assertEquals(1, pick.requestCode);
		ContactsActivity contacts = openContacts(pick.intent);
		contacts.contactsList.getListView().performItemClick(null, 0, 0);
		// Ann's chooser item 1 is her mobile number, 555123.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		shadowOf(callback).receiveResult(pick.intent, shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());
		assertEquals("555123", ((EditText) callback.findViewById(R.id.callback_edit_number_src)).getText().toString());
		callback.findViewById(R.id.callback_btn_number_dst).performClick();
		pick = shadowOf(callback).getNextStartedActivityForResult();
		assertEquals(2, pick.requestCode);
		contacts = openContacts(pick.intent);
		// Bob's single number is returned without a chooser.
		contacts.contactsList.getListView().performItemClick(null, 1, 0);
		shadowOf(callback).receiveResult(pick.intent, shadowOf(contacts).getResultCode(),
				shadowOf(contacts).getResultIntent());
		assertEquals("777", ((EditText) callback.findViewById(R.id.callback_edit_number_dst)).getText().toString());
	}

	@Test
	public void xmppContactFormReturnsItsContactToAddEditAndView() throws Exception {
		ContactsActivity contacts = openContacts(null);
		// Menu item 1 opens the form to add an XMPP contact with request code 101; btn_left
		// returns the new contact as a "contact" extra.
		shadowOf(contacts).clickMenuItem(1);
		ShadowActivity.IntentForResult add = shadowOf(contacts).getNextStartedActivityForResult();
		assertEquals(101, add.requestCode);
		XmppContactActivity form = Robolectric.buildActivity(XmppContactActivity.class, add.intent).setup().get();
		((EditText) form.findViewById(R.id.jid_edt)).setText("ann@xmpp.example");
		((EditText) form.findViewById(R.id.name_edt)).setText("Ann");
		tap(form.findViewById(R.id.btn_left));
		Intent result = shadowOf(form).getResultIntent();
		XmppContact added = result.getParcelableExtra("contact");
		assertEquals("ann@xmpp.example", added.getJid());
		assertEquals("Ann", added.getDisplayName());
		shadowOf(contacts).receiveResult(add.intent, shadowOf(form).getResultCode(), result);

		Intent edit = new Intent(app, XmppContactActivity.class);
		// Request code 102 together with a contact opens the form for editing: the jid is locked
		// and only the name changes.
		XmppContactActivity.putRequestCode(edit, 102);
		edit.putExtra("contact", added);
		form = Robolectric.buildActivity(XmppContactActivity.class, edit).setup().get();
		EditText jid = (EditText) form.findViewById(R.id.jid_edt);
		assertFalse(jid.isEnabled());
		assertEquals("ann@xmpp.example", jid.getText().toString());
		((EditText) form.findViewById(R.id.name_edt)).setText("Annie");
		tap(form.findViewById(R.id.btn_left));
		XmppContact edited = shadowOf(form).getResultIntent().getParcelableExtra("contact");
		assertEquals("ann@xmpp.example", edited.getJid());
		assertEquals("Annie", edited.getDisplayName());

		// With a contact but no request code the form only views: the editor is hidden, and
		// btn_right leaves with RESULT_CANCELED.
		Intent view = new Intent(app, XmppContactActivity.class);
		view.putExtra("contact", added);
		form = Robolectric.buildActivity(XmppContactActivity.class, view).setup().get();
		assertEquals(View.GONE, form.findViewById(R.id.contact_info_edit).getVisibility());
		assertEquals("Ann", ((TextView) form.findViewById(R.id.contact_info_name)).getText().toString());
		tap(form.findViewById(R.id.btn_right));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(form).getResultCode());
	}
}

/*
 * Drives the messaging screens end to end under Robolectric, always starting at DialerActivity and
 * following each started intent into MsgThreadsActivity and then MessagesActivity. openThreads,
 * next and openCompose chain these hops and assert at every step that the expected activity was
 * the one started; send, select and receive stand in for the user's taps, the long-press menu and
 * an incoming MESSAGE. Each test checks both what the lists show and what VippieApplication's
 * message service has stored. Results of sending, receiving and list reloads arrive after the
 * triggering call returns, so those checks poll through waitFor.
 */
package net.valmebex.messages;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.preference.EditTextPreference;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.ClipboardManager;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvatra.messages.ChatMessage;
import com.jalvatra.messages.MessageThread;


import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.dialer.DialerActivity;
import net.valmebex.settings.SettingsActivity;
import net.valmebex.vps.CheckrateActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends AppTestCase {
	/**
	 * Holds the running test's name, which settings() reads to give a single test a different
	 * account.
	 */
	@Rule
	public final TestName test = new TestName();

	/** The not-registered test starts with an account that has no password. */
	@Override
	protected String[] settings() {
		// Any test whose name starts with sendWhileNotRegistered gets an account with no
		// settings_key_password, so nothing can match the user table's password and registration
		// is refused; every other test keeps the base account.
		return test.getMethodName().startsWith("sendWhileNotRegistered") ? new String[] {
				"settings_key_activation_code=stored", "settings_key_user_name=100",
				"settings_key_sip_server=sip.example" } : super.settings();
	}

	/** The program's start: the dialer (which registers), then its messages menu item. */
	private ActivityController<MsgThreadsActivity> openThreads() throws Exception {
		// setup() creates, starts and resumes the dialer, and settle() comes before the menu click
		// so that the dialer's start-up work, registration included, has run.
		DialerActivity dialer = Robolectric.buildActivity(DialerActivity.class).setup().get();
		settle();
		shadowOf(dialer).clickMenuItem(R.id.dialer_menu_messages);
		return next(dialer, MsgThreadsActivity.class);
	}

	/**
	 * Takes the intent the source activity last asked to start, asserts it names the expected
	 * class, and builds the new activity from that same intent so the source's extras reach it.
	 * getNextStartedActivity removes the intent it returns, so a second next() for the same start
	 * finds no intent and fails.
	 */
	private static <T extends Activity> ActivityController<T> next(Activity from, Class<T> type) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(type, intent).setup();
	}

	private MessagesActivity openCompose() throws Exception {
		MsgThreadsActivity threads = openThreads().get();
		// The new-message button must start MessagesActivity, which next() asserts.
		threads.findViewById(R.id.btn_messages_new).performClick();
		return next(threads, MessagesActivity.class).get();
	}

	private static void send(MessagesActivity compose, String number, String text) {
		((EditText) compose.findViewById(R.id.edt_recipient_number)).setText(number);
		((EditText) compose.findViewById(R.id.edt_message_content)).setText(text);
		View button = compose.findViewById(R.id.btn_message_send);
		// Catches a send button that is still disabled after both fields are filled, since
		// clicking a disabled button would silently do nothing.
		assertTrue(button.isEnabled());
		button.performClick();
	}

	private static ChatMessage stored(String address, int index) {
		// Reads from the message service rather than from the screen, so the checks see what was
		// stored; an index with no message behind it fails the test.
		return (ChatMessage) VippieApplication.getMessageService().getMessages(0, address).get(index);
	}

	private static boolean bold(TextView text) {
		// Accepts either fake-bold paint or a bold Typeface. Because && binds tighter than ||, the
		// typeface is checked for null before its style is read.
		return text.getPaint().isFakeBoldText() || text.getTypeface() != null && text.getTypeface().getStyle() == Typeface.BOLD;
	}

	/** A context menu item as Android hands it over for the list row at this position. */
	private static boolean select(Activity activity, int itemId, final int position) {
		// Calls onMenuItemSelected with the context-menu feature, which is how Android delivers a
		// long-press choice. The anonymous RoboMenuItem returns an AdapterContextMenuInfo whose
		// position and id are both the row, because the activities take the chosen row from
		// getMenuInfo(); its target view is null.
		return activity.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(itemId) {
			@Override
			public AdapterContextMenuInfo getMenuInfo() {
				return new AdapterContextMenuInfo(null, position, position);
			}
		});
	}

	/** A SIP MESSAGE from the network. */
	private static void receive(String from, String body) throws Exception {
		network(l -> l.a(from, body, "1"));
	}

	@Test
	public void sendToTypedNumberIsStoredAsSentAndShown() throws Exception {
		MessagesActivity conversation = openCompose();
		send(conversation, "200", "hello");
		// The row appears only once sending has finished in the background, so the count is polled
		// rather than read once.
		waitFor(() -> conversation.getListAdapter().getCount() == 1);
		// With a typed number and no matching contact, the conversation's title is the number
		// itself.
		assertEquals("200", conversation.getTitle().toString());
		assertEquals("hello", rowText(conversation.getListView(), 0, R.id.messages_list_row_text));
		assertEquals("Me", rowText(conversation.getListView(), 0, R.id.messages_list_row_address));
		assertTrue(stored("200", 0).isSent());
		// Direction 1 goes with this sent message. The message received from 100 in the last test
		// is stored with 0.
		assertEquals(1, stored("200", 0).getDirection());
	}

	@Test
	public void sendWhileNotRegisteredIsStoredUnsentThenResent() throws Exception {
		MessagesActivity conversation = openCompose();
		send(conversation, "200", "later");
		// Sending while unregistered shows the registration error toast straight away. The message
		// is still stored, unsent, and its row shows the send-error text in place of a date.
		assertEquals(app.getString(R.string.regstate_default_error), ShadowToast.getTextOfLatestToast());
		waitFor(() -> conversation.getListAdapter().getCount() == 1);
		assertFalse(stored("200", 0).isSent());
		assertEquals(app.getString(R.string.send_error), rowText(conversation.getListView(), 0, R.id.messages_list_row_date));

		// Restoring the base account, which has the password, and applying it makes the engine
		// register. settle() lets the 200 answer arrive before isRegistered is checked.
		writeSettings(super.settings());
		VippieApplication.applyAccountSettings();
		settle();
		assertTrue(VippieApplication.getSipEngine().isRegistered());
		// Context item 1 on row 0 resends the failed message. The stored flag is checked right
		// after the call, so storage is already updated when onMenuItemSelected returns, while the
		// list refresh still has to be waited for.
		assertTrue(select(conversation, 1, 0));
		assertTrue(stored("200", 0).isSent());
		waitFor(() -> ((ChatMessage) conversation.getListAdapter().getItem(0)).isSent());
		// The count stays 1 because the resend updates the existing message rather than adding a
		// second one.
		assertEquals(1, conversation.getListAdapter().getCount());
	}

	@Test
	public void receivedMessagesMakeNamedUnreadThreadsThatOpeningMarksRead() throws Exception {
		// 300 is Alice's mobile number. 400 has no contact, so its thread shows the bare number
		// even though its From header carries the display name Bob.
		addContact("Alice", "300", Phone.TYPE_MOBILE);
		ActivityController<MsgThreadsActivity> controller = openThreads();
		MsgThreadsActivity threads = controller.get();
		receive("sip:300@sip.example", "hi");
		receive("\"Bob\" <sip:400@sip.example>", "yo");
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The notification with id 2 must be posted after the messages arrive and must be gone
		// once Alice's conversation is opened.
		assertNotNull(shadowOf(notifications).getNotification(2));
		waitFor(() -> threads.threadList.getCount() == 2);
		// The test does not fix the order of the two threads, so Alice's row is found from the
		// first thread's address and Bob's row is 1 - alice.
		int alice = "300".equals(threads.threadList.getThread(0).getAddress()) ? 0 : 1;
		// A row title is the contact name, or the number when there is no contact, followed by the
		// unread count in parentheses.
		assertEquals("Alice (1)", rowText(threads.threadList, alice, R.id.messages_threads_list_row_address));
		assertEquals("400 (1)", rowText(threads.threadList, 1 - alice, R.id.messages_threads_list_row_address));
		assertTrue(threads.threadList.getThread(alice).hasUnread());
		// With a null convertView the adapter has to build a new row, which is used both for the
		// bold check and as the clicked view.
		View row = threads.threadList.getAdapter().getView(alice, null, threads.threadList);
		assertTrue(bold((TextView) row.findViewById(R.id.messages_threads_list_row_address)));

		threads.threadList.performItemClick(row, alice, alice);
		// The threads screen is paused, as Android does when the conversation covers it, and
		// resumed later to check that it reloads.
		controller.pause();
		MessagesActivity conversation = next(threads, MessagesActivity.class).get();
		waitFor(() -> conversation.getListAdapter().getCount() == 1);
		// Opening Alice's conversation marks her message read in storage in the background, while
		// Bob's message stays unread.
		waitFor(() -> stored("300", 0).isRead());
		assertEquals("Alice", rowText(conversation.getListView(), 0, R.id.messages_list_row_address));
		assertNull(shadowOf(notifications).getNotification(2));
		assertFalse(stored("400", 0).isRead());
		receive("sip:300@sip.example", "again");
		receive("sip:400@sip.example", "not here");
		// A message from 300 is appended to the open conversation and the one from 400 is not, so
		// the count goes from 1 to 2 with the newest message last.
		waitFor(() -> conversation.getListAdapter().getCount() == 2);
		assertEquals("again", ((ChatMessage) conversation.getListAdapter().getItem(1)).getText());

		controller.resume();
		waitFor(() -> threads.threadList.getCount() == 2);
		MessageThread opened = threads.threadList.getThread(alice);
		assertEquals("300", opened.getAddress());
		assertFalse(opened.hasUnread());
		// The earlier, bold row view is passed back in as convertView, so the adapter must clear
		// the bold it set before, not just set it when needed.
		View read = threads.threadList.getAdapter().getView(alice, row, threads.threadList);
		assertFalse(bold((TextView) read.findViewById(R.id.messages_threads_list_row_address)));
		assertTrue(threads.threadList.getThread(1 - alice).hasUnread());
	}

	@Test
	public void messageMenuCopiesAndDeletesAndThreadMenuDeletesThread() throws Exception {
		ActivityController<MsgThreadsActivity> controller = openThreads();
		MsgThreadsActivity threads = controller.get();
		receive("sip:ann.lee@sip.example", "first");
		receive("sip:ann.lee@sip.example", "second");
		// ann.lee and ann_lee differ by a single character, and they must stay two separate
		// threads.
		receive("sip:ann_lee@sip.example", "other");
		waitFor(() -> threads.threadList.getCount() == 2);
		controller.pause();
		// The conversation is opened directly through EXTRA_ADDRESS, using the bare user part
		// under which received messages are filed.
		Intent open = new Intent(app, MessagesActivity.class).putExtra("EXTRA_ADDRESS", "ann.lee");
		MessagesActivity conversation = Robolectric.buildActivity(MessagesActivity.class, open).setup().get();
		waitFor(() -> conversation.getListAdapter().getCount() == 2);

		// Context item 4 on row 1 copies that message's text. Rows run oldest first, so row 1
		// holds "second".
		assertTrue(select(conversation, 4, 1));
		ClipboardManager clipboard = (ClipboardManager) conversation.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("second", clipboard.getText().toString());

		// Context item 2 on row 0 deletes "first" from both the list and storage.
		assertTrue(select(conversation, 2, 0));
		waitFor(() -> conversation.getListAdapter().getCount() == 1);
		assertEquals("second", ((ChatMessage) conversation.getListAdapter().getItem(0)).getText());
		assertEquals(1, VippieApplication.getMessageService().getMessages(0, "ann.lee").size());

		controller.resume();
		waitFor(() -> threads.threadList.getCount() == 2);
		int other = "ann_lee".equals(threads.threadList.getThread(0).getAddress()) ? 0 : 1;
		// On the threads screen, item 1 deletes the thread at that row. All of ann_lee's stored
		// messages go with it, and ann.lee's messages stay.
		assertTrue(select(threads, 1, other));
		waitFor(() -> threads.threadList.getCount() == 1);
		assertEquals("ann.lee", threads.threadList.getThread(0).getAddress());
		assertEquals(0, VippieApplication.getMessageService().getMessages(0, "ann_lee").size());
	}

	@Test
	public void messageToAnotherUserIsKeptByTheServerAndReachesThatUserAtItsFirstCommand() throws Exception {
		// A message to 201, a user the server knows, is not delivered at once; it is kept on the
		// server for 201.
		send(openCompose(), "201", "Lunch?");
		settle();
		// the account becomes 201 in Settings, and a rate is checked
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class).setup();
		((EditTextPreference) settings.get().getPreferenceScreen().findPreference("settings_key_user_name")).setText("201");
		// Pausing Settings is what applies the changed user name. settle() then waits for the
		// account to be registered as 201.
		settings.pause();
		settle();
		assertEquals("201", VippieApplication.getSipEngine().getAccount().userName);
		Robolectric.buildActivity(CheckrateActivity.class, new Intent(app, CheckrateActivity.class).putExtra("EXTRA_PREFIX", "1")).setup();
		settle();
		// Only after the first command sent as 201, the rate check, is the kept message stored. It
		// is stored as received, with direction 0, from 100.
		assertEquals("Lunch?", stored("100", 0).getText());
		assertEquals(0, stored("100", 0).getDirection());
		MsgThreadsActivity threads = openThreads().get();
		// Storage is shared by both accounts, so the list holds the earlier thread to 201 as well
		// as the new thread from 100, which shows one unread message.
		waitFor(() -> threads.threadList.getCount() == 2);
		int from = "100".equals(threads.threadList.getThread(0).getAddress()) ? 0 : 1;
		assertEquals("100 (1)", rowText(threads.threadList, from, R.id.messages_threads_list_row_address));
	}
}

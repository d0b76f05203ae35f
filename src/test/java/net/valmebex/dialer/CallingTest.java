/*
 * Drives the dialer and calling screens end to end in Robolectric: tests dial or receive calls,
 * tap buttons and menu items, and check the call manager's state, the calls list's row text and
 * the started activities. The framework launches no activities here. Each test takes the next
 * started intent with started() and builds the target activity from it, so any action that opens a
 * screen must be followed by started() before the next one. DialerTest shares these static helpers
 * through a static import. record(), holdEvents() and settleEvents() control and observe the call
 * manager's event thread.
 */
package net.valmebex.dialer;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.sip.CallInfo;
import com.jalvatra.sip.CallManagerListener;
import com.jalvatra.sip.CallControl;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import net.valmebex.AppTestCase;
import net.valmebex.R;
import net.valmebex.VippieApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;

public class CallingTest extends AppTestCase {
	/**
	 * Indexed by digit value, so DIGITS[d] is the key for digit d; type() relies on this order.
	 */
	private static final int[] DIGITS = { R.id.dialpad_btn_0, R.id.dialpad_btn_1, R.id.dialpad_btn_2, R.id.dialpad_btn_3,
			R.id.dialpad_btn_4, R.id.dialpad_btn_5, R.id.dialpad_btn_6, R.id.dialpad_btn_7, R.id.dialpad_btn_8, R.id.dialpad_btn_9 };

	/** Types the digits on a dialpad's keys. */
	public static void type(View screen, String digits) {
		// Only the characters 0 to 9 map to a key: '7' - '0' is 7 and taps dialpad_btn_7, while
		// any other character gives an index outside 0..9 and throws.
		for (char digit : digits.toCharArray()) {
			tap(screen.findViewById(DIGITS[digit - '0']));
		}
	}

	public static CallControl calls() {
		// The call manager of the application-wide SIP engine, so calls placed from any screen in
		// a test are seen here.
		return VippieApplication.getSipEngine().getCallManager();
	}

	/** Opens the dialer as Main does and waits for the registration. */
	ActivityController<DialerActivity> openDialer() throws Exception {
		ActivityController<DialerActivity> dialer = Robolectric.buildActivity(DialerActivity.class,
				new Intent(app, DialerActivity.class)).setup();
		settle();
		// Discards the intents started while the dialer opened, so the first started() after a
		// dial returns the calling screen.
		started();
		return dialer;
	}

	/** Types the number on the dialer and presses the call key. */
	public static void dial(DialerActivity dialer, String number) {
		type(dialer.getWindow().getDecorView(), number);
		tap(dialer.findViewById(R.id.btn_dialer_call));
	}

	/** The activity started since the last call, from the application (CallHandler) or any screen. */
	public static Intent started() {
		// Takes the oldest queued start, or null if there is none, then drains the rest. Each call
		// therefore sees only activities started after the previous call, and a burst of starts
		// yields only its first intent.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
		return intent;
	}

	/** The calling screen that CallHandler opened. */
	ActivityController<CallingActivity> callingScreen() {
		Intent intent = started();
		// When nothing was started, the null intent fails here on getComponent() instead of on the
		// comparison.
		assertEquals(CallingActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(CallingActivity.class, intent).setup();
	}

	static String rowState(CallingActivity calling, int row) {
		return rowText((ListView) calling.findViewById(R.id.calls_list_list), row, R.id.calls_list_row_state);
	}

	static String shownName(CallingActivity calling) {
		return ((TextView) calling.findViewById(R.id.calling_name)).getText().toString();
	}

	static void menu(CallingActivity calling, int id) {
		shadowOf(calling).clickMenuItem(id);
	}

	/** The title that the options menu shows for the item. */
	static String menuTitle(CallingActivity calling, int id) {
		// Running both create and prepare gives the title as the activity would show it at this
		// moment. The tests check this after hold, mute and conference change it, for example
		// "Resume" for a held call.
		Menu menu = new RoboMenu(calling);
		calling.onCreateOptionsMenu(menu);
		calling.onPrepareOptionsMenu(menu);
		return menu.findItem(id).getTitle().toString();
	}

	@Test
	public void dialedCallRingsConnectsAndHangsUpAndTheScreenCloses() throws Exception {
		addContact("Ann Lee", "200", Phone.TYPE_MOBILE);
		DialerActivity dialer = openDialer().get();
		// Blocks the event thread before dialing, so the screen is built while the call still
		// shows Dialing. The finally releases it even if an assertion fails; otherwise the thread
		// would stay blocked.
		CountDownLatch held = holdEvents();
		CallingActivity calling;
		try {
			dial(dialer, "200");
			calling = callingScreen().get();
			assertEquals("200", calls().getForegroundCall().getRemoteNumber());
			assertEquals("Dialing", rowState(calling, 0));
		} finally {
			held.countDown();
		}
		// the stand-in's events reach the screen one broadcast at a time
		settleEvents();
		// Running the main looper one task at a time records the row after each broadcast. With
		// [Dialing, Ringing, Active], indexOf gives 1 < 2 and the check passes; a list without
		// Active gives -1 and fails.
		List<String> states = new ArrayList<>();
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		while (!looper.isIdle()) {
			looper.runOneTask();
			states.add(rowState(calling, 0));
		}
		assertTrue(states.toString(), states.indexOf("Ringing") >= 0 && states.indexOf("Ringing") < states.indexOf("Active"));
		assertFalse(states.toString(), states.contains("Held by the other side"));
		settle();
		assertEquals(View.VISIBLE, calling.findViewById(R.id.calling_timer).getVisibility());
		assertEquals("Ann Lee", shownName(calling));
		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
		assertEquals("Disconnected", rowState(calling, 0));
		// The ended call's row stays on screen for a while: the screen is not finishing right
		// after the hang-up, but it is after four seconds of looper time.
		assertFalse(calling.isFinishing());
		looper.idleFor(Duration.ofSeconds(4));
		assertTrue(calling.isFinishing());
	}

	@Test
	public void incomingCallsAreAcceptedOrRejectedWithTheBarButtons() throws Exception {
		addContact("Bob Smith", "300", Phone.TYPE_MOBILE);
		openDialer();
		// a caller in the contacts, with video, is answered with the audio button
		incoming("\"Bob\" <sip:300@sip.example>", true);
		CallingActivity calling = callingScreen().get();
		assertEquals("Incoming call", rowState(calling, 0));
		// The shown name comes from the contact matched by the number 300, not from the display
		// name in the SIP header.
		assertEquals("Bob Smith", shownName(calling));
		assertEquals(View.VISIBLE, calling.findViewById(R.id.btn_calling_accept).getVisibility());
		assertEquals(View.VISIBLE, calling.findViewById(R.id.btn_calling_accept_video).getVisibility());
		tap(calling.findViewById(R.id.btn_calling_accept));
		settle();
		assertEquals("Active", rowState(calling, 0));
		assertEquals(View.GONE, calling.findViewById(R.id.btn_calling_accept).getVisibility());
		assertEquals(View.VISIBLE, calling.findViewById(R.id.calling_content).getVisibility());
		assertEquals(View.GONE, calling.findViewById(R.id.calling_content_video).getVisibility());
		assertEquals(View.VISIBLE, calling.findViewById(R.id.calling_timer).getVisibility());
		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
		// a second caller without video gets no video button, and the end button rejects it
		incoming("<sip:400@sip.example>", false);
		assertEquals(View.GONE, calling.findViewById(R.id.btn_calling_accept_video).getVisibility());
		// The call object is kept before the tap so it can still be checked afterwards. It ends in
		// state 5 and wasAnswered() is false, so it never connected.
		CallInfo call = calls().getForegroundCall();
		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
		assertEquals(5, call.getState());
		assertFalse(call.wasAnswered());
	}

	@Test
	public void holdDtmfMuteSpeakerAndVolumeActOnTheConnectedCall() throws Exception {
		dial(openDialer().get(), "200");
		ActivityController<CallingActivity> controller = callingScreen();
		CallingActivity calling = controller.get();
		settle();
		// Recording starts after settle(), so the list holds only later events; the test checks it
		// for the two DTMF events.
		List<String> events = record();
		menu(calling, R.id.calling_menu_hold);
		settle();
		assertEquals("On hold", rowState(calling, 0));
		assertEquals("Resume", menuTitle(calling, R.id.calling_menu_hold));
		menu(calling, R.id.calling_menu_hold);
		settle();
		assertEquals("Active", rowState(calling, 0));
		// DTMF: the in-call dialpad's keys go to the call
		tap(calling.findViewById(R.id.btn_calling_dialpad));
		assertEquals(View.VISIBLE, calling.findViewById(R.id.calling_dialpad).getVisibility());
		type(calling.findViewById(R.id.calling_dialpad), "59");
		assertTrue(events.toString(), events.contains("onDtmfSent 5") && events.contains("onDtmfSent 9"));
		menu(calling, R.id.calling_menu_mute);
		assertTrue(VippieApplication.getSipEngine().getCallAudio().isMuted());
		assertEquals("Unmute", menuTitle(calling, R.id.calling_menu_mute));
		menu(calling, R.id.calling_menu_speaker);
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
		assertTrue(audio.isSpeakerphoneOn());
		assertEquals("Speaker off", menuTitle(calling, R.id.calling_menu_speaker));
		// The volume is set to a known level first, so each key press must move it by exactly one
		// step: 3 to 4, then back to 3. onKeyDown returning true means the screen consumed the
		// key.
		audio.setStreamVolume(AudioManager.STREAM_VOICE_CALL, 3, 0);
		int volume = 3;
		assertTrue(calling.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
		assertEquals(volume + 1, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		assertTrue(calling.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN)));
		assertEquals(volume, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
		tap(calling.findViewById(R.id.btn_calling_endcall));
		settle();
	}

	@Test
	public void blindTransferPicksTheNumberInTheDialer() throws Exception {
		addContact("Ann Lee", "200", Phone.TYPE_MOBILE);
		addContact("Carl Day", "300", Phone.TYPE_MOBILE);
		ActivityController<DialerActivity> dialer = openDialer();
		dial(dialer.get(), "200");
		ActivityController<CallingActivity> calling = callingScreen();
		settle();
		// the picker lists every contact, not those matching the last number; Back leaves it
		menu(calling.get(), R.id.calling_menu_transfer);
		// The calling screen is paused and the picker intent is delivered to the existing dialer
		// with newIntent, as when Android brings it forward.
		calling.pause();
		dialer.newIntent(started());
		DialerTest.loaded(dialer.get(), 2);
		dialer.get().onBackPressed();
		// Back in the picker returns to the calling screen.
		assertEquals(CallingActivity.class.getName(), started().getComponent().getClassName());
		calling.resume();
		// Once the picker is left, dialing from the dialer places a real second call, hence the
		// count of two.
		dial(dialer.get(), "300");
		settle();
		started();
		assertEquals(2, calls().getCallCount());
		CallInfo call = calls().getForegroundCall();
		menu(calling.get(), R.id.calling_menu_transfer);
		// The second transfer request opens the dialer in pick mode. Dialing 400 there starts no
		// call but returns the number in the NUMBER extra, so the count stays at two.
		Intent pick = started();
		assertEquals("ACTION_GET_NUMBER", pick.getAction());
		dialer.newIntent(pick);
		dial(dialer.get(), "400");
		Intent back = started();
		assertEquals("400", back.getStringExtra("NUMBER"));
		assertEquals(2, calls().getCallCount());
		// Delivering the result to the calling screen transfers the foreground call, the one to
		// 300, which then reaches state 5.
		calling.newIntent(back);
		settle();
		assertEquals(5, call.getState());
	}

	@Test
	public void twoCallsSwitchJoinSplitAndTransferToEachOther() throws Exception {
		ActivityController<DialerActivity> dialer = openDialer();
		dial(dialer.get(), "200");
		ActivityController<CallingActivity> controller = callingScreen();
		CallingActivity calling = controller.get();
		settle();
		CallInfo first = calls().getForegroundCall();
		// add call: back to the dialer, which dials the second
		menu(calling, R.id.calling_menu_addcall);
		Intent restore = started();
		assertEquals("ACTION_RESTORE", restore.getAction());
		dialer.newIntent(restore);
		dial(dialer.get(), "300");
		settle();
		assertEquals(2, calls().getCallCount());
		CallInfo second = calls().getForegroundCall();
		assertEquals("300", second.getRemoteNumber());
		// Dialing a second call puts the first on hold and makes the new call the foreground call.
		assertTrue(first.isHeld());
		// a tap on the first row switches to it
		ListView list = (ListView) calling.findViewById(R.id.calls_list_list);
		// A null view with position 0 and id 0 is enough, because the click passes only the
		// position to the list's listener.
		list.performItemClick(null, 0, 0);
		settle();
		assertSame(first, calls().getForegroundCall());
		assertTrue(second.isHeld());
		// join both into a conference, then split it
		menu(calling, R.id.calling_menu_conference);
		settle();
		// Joining leaves a single conference call, shown as one row whose number lists both
		// members separated by a newline.
		assertEquals(1, calls().getCallCount());
		assertTrue(calls().getForegroundCall().isConference());
		assertEquals("200\n300", rowText(list, 0, R.id.calls_list_row_number));
		assertEquals("Active", rowState(calling, 0));
		assertEquals("End conference", menuTitle(calling, R.id.calling_menu_conference));
		menu(calling, R.id.calling_menu_conference);
		settle();
		assertEquals(2, calls().getCallCount());
		// both selected: transfer joins their far ends, and both calls leave
		for (int row = 0; row < 2; row++) {
			// Each checkbox is checked on a view taken from the adapter; the transfer then acts on
			// the two checked rows.
			View view = list.getAdapter().getView(row, null, list);
			((CheckBox) view.findViewById(R.id.calls_list_row_checkbox)).setChecked(true);
		}
		menu(calling, R.id.calling_menu_transfer);
		settle();
		assertEquals(0, calls().getCallCount());
	}

	@Test
	public void aConferenceMemberHungUpByTheFarEndDissolvesTheConference() throws Exception {
		DialerActivity dialer = openDialer().get();
		dial(dialer, "200");
		CallingActivity calling = callingScreen().get();
		dial(dialer, "300");
		settle();
		// The second call's native id is needed to address the network event to it; the cast
		// expects the engine's calls to be SipCall instances.
		int second = ((net.valmebex.sip.SipCall) calls().getForegroundCall()).getCallId();
		menu(calling, R.id.calling_menu_conference);
		settle();
		// the far end of 300 hangs up (native state 6)
		network(l -> l.a(second, 6, 200, "Normal call clearing"));
		// The remaining member, 200, is left as a plain active call.
		assertEquals(1, calls().getCallCount());
		assertEquals("200", calls().getForegroundCall().getRemoteNumber());
		assertEquals("Active", rowState(calling, 0));
		// After the same four seconds that close the screen once every call has ended, the list
		// still holds one row and the screen stays open.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
		assertEquals(1, ((ListView) calling.findViewById(R.id.calls_list_list)).getAdapter().getCount());
		assertFalse(calling.isFinishing());
	}

	@Test
	public void atTheCallLimitNoFurtherCallIsDialed() throws Exception {
		DialerActivity dialer = openDialer().get();
		for (int i = 0; i < 5; i++) {
			// The number is cleared each time because type() appends digits to what is already
			// shown.
			dialer.dialpad.clearNumber();
			dial(dialer, "20" + i);
			settle();
		}
		// i runs from 0 to 4 and dials 200 to 204. Only four calls exist and the last one placed
		// is 203, so the fifth dial, to 204, was refused.
		assertEquals(4, calls().getCallCount());
		assertEquals("203", calls().getForegroundCall().getRemoteNumber());
	}

	/** Records the call manager's events with their text argument. */
	static List<String> record() {
		List<String> events = new ArrayList<>();
		calls().addCallListener((CallManagerListener) Proxy.newProxyInstance(CallManagerListener.class.getClassLoader(),
				new Class<?>[] { CallManagerListener.class }, (proxy, method, args) -> {
					// equals is answered by identity rather than recorded, so the listener
					// compares equal only to itself.
					if (method.getName().equals("equals")) {
						return proxy == args[0];
					}
					// Every other call is logged as its method name, plus its second argument when
					// it has more than one. For example, onDtmfSent called with a call and 5
					// becomes "onDtmfSent 5".
					events.add(method.getName() + (args.length > 1 ? " " + args[1] : ""));
					return null;
				}));
		return events;
	}

	/** Holds the SIP stand-in's thread until the latch is counted down. */
	static CountDownLatch holdEvents() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		// The task blocks the executor's thread on the latch, so events submitted after it wait
		// until countDown().
		events().execute(() -> {
			try {
				latch.await();
			} catch (InterruptedException e) {
			}
		});
		return latch;
	}

	/** Lets the SIP stand-in's thread finish, leaving its broadcasts queued on the main looper. */
	static void settleEvents() throws Exception {
		// Waits for an empty task submitted last; get() throws a TimeoutException if it has not
		// run within five seconds.
		events().submit(() -> { }).get(5, TimeUnit.SECONDS);
	}
}

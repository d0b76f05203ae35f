/*
 * Base screen for an active call. On create it takes a full wake lock, connects the shared SIP
 * session and, if any call exists, registers a call listener; with no calls it finishes and
 * reopens the dialer instead. Call actions go through the session's call manager, and their
 * failures are swallowed. A transfer is a round trip: requestTransferNumber remembers the call and
 * opens the dialer with ACTION_GET_NUMBER, and a later ACTION_GET_NUMBER intent carrying NUMBER
 * transfers that remembered call. Static created and paused flags track the lifecycle so other
 * screens can query it.
 */
package net.valmebex.dialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.view.View;

import com.jalvatra.sip.CallAudio;
import com.jalvatra.sip.CallInfo;
import com.jalvatra.sip.CallManagerListener;
import com.jalvatra.sip.CallControl;
import com.jalvatra.sip.Conference;
import com.jalvatra.sip.ManagerException;
import com.jalvatra.sip.SessionException;
import com.jalvatra.sip.SipSession;

import net.valmebex.VippieApplication;

public abstract class BaseCallingActivity extends Activity {

	protected final CallControl getCallManager() {
		return callManager;
	}

	protected final CallAudio getAudioControl() {
		return audioControl;
	}

	/**
	 * Returns the manager's foreground call; callManager is only set between onCreate and
	 * onDestroy.
	 */
	protected final CallInfo getActiveCall() {
		return callManager.getForegroundCall();
	}

	protected final boolean canAddCall() {
		return callManager.canAddCall();
	}

	protected final int getCallCount() {
		return callManager.getCallCount();
	}

	/**
	 * Uses the manager's active count, which is a separate figure from getCallCount.
	 */
	protected final int getConnectedCallCount() {
		return callManager.getActiveCount();
	}

	/**
	 * Any exception from hang-up is swallowed, so callers get no signal that it failed.
	 */
	protected final void endCall(CallInfo call) {
		try {
			callManager.hangUpCall(call);
		} catch (Exception e) {
			// not much we can do
		}
	}

	protected final void answerCall(CallInfo call, boolean withVideo) {
		try {
			callManager.answerCall(call, withVideo);
		} catch (Exception e) {
			// not much we can do
		}
	}

	/**
	 * The call stays in pendingCall until onNewIntent receives ACTION_GET_NUMBER; REORDER_TO_FRONT
	 * brings an existing dialer forward instead of stacking a new one.
	 */
	protected final void requestTransferNumber(CallInfo call) {
		pendingCall = call;
		startActivity(new Intent(this, DialerActivity.class)
				.setAction("ACTION_GET_NUMBER").addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	protected final void showDialer() {
		startActivity(new Intent(this, DialerActivity.class)
				.setAction("ACTION_RESTORE").addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
	}

	/**
	 * Empty click handler that a view can name as its onClick target to consume taps.
	 */
	public final void nop(View view) {
	}

	@Override
	public void onBackPressed() {
		// While calls remain, Back sends the whole task to the background so this screen survives;
		// with no calls it closes.
		if (callManager.getCallCount() > 0) {
			moveTaskToBack(true);
		} else {
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate, so isCreated already reports true during the rest of setup.
		created = true;

		super.onCreate(savedInstanceState);

		// The lock is taken once per instance and released in onDestroy; FULL_WAKE_LOCK keeps the
		// screen lit during the call.
		if (wakeLock == null) {
			final PowerManager manager = (PowerManager) getSystemService(Context.POWER_SERVICE);

			wakeLock = manager.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Vippie");
			wakeLock.acquire();
		}

		final SipSession service = VippieApplication.getSipEngine();

		// A failed connect is ignored and setup goes on with the current call manager.
		try {
			service.connect();
		} catch (SessionException e) {
		}

		callManager = service.getCallManager();

		// With no calls this screen closes and the dialer is restored instead; the listener and
		// audioControl are left unset on that path.
		if (callManager.getCallCount() == 0) {
			finish();
			showDialer();
		} else {
			callManager.addCallListener(callListener);

			audioControl = service.getCallAudio();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}

		callManager.removeCallListener(callListener);

		// References are dropped so a destroyed instance holds no call objects, and created goes
		// false so other screens see no calling screen.
		callManager = null;
		audioControl = null;

		pendingCall = null;

		created = false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_VOLUME_UP:
			// The audio control's result is returned as-is; a false result marks the key unhandled
			// without passing it to super.
			return audioControl.volumeUp();
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			return audioControl.volumeDown();
		case KeyEvent.KEYCODE_MENU:
			// Menu down is consumed so that only onKeyUp acts on it and opens the menu.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			openOptionsMenu();
			return true;
		}

		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// Only ACTION_GET_NUMBER is handled here; other intents go to super unchanged.
		if (intent.getAction() != null && intent.getAction().equals("ACTION_GET_NUMBER")) {
			final String number = intent.getStringExtra("NUMBER");

			final String note = "Calling.onNewIntent() Transfering Call to number: " + number;

			// A missing NUMBER extra cancels the transfer, and pendingCall is cleared in either
			// case.
			if (number != null) {
				final CallInfo call = pendingCall;

				final String transferNote = "Calling.transferCall: " + call + " to " + number;

				try {
					callManager.transferCall(call, number);
				} catch (ManagerException e) {
					// not much we can do here
				}
			}

			pendingCall = null;
		}

		super.onNewIntent(intent);
	}

	@Override
	protected void onPause() {
		super.onPause();

		paused = true;
	}

	@Override
	protected void onResume() {
		// Cleared before super.onResume, in the same way created is set early in onCreate.
		paused = false;

		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * The listener hooks below have no effect here beyond building a text; subclasses override the
	 * ones they need.
	 */
	protected void onCallRinging(CallInfo info) {
		final String note = "SipCallsManagerListener.onCallRinging: " + info;
	}

	protected void onCallConfirmed(CallInfo info) {
		final String note = "SipCallsManagerListener.onCallConfirmed: " + info;
	}

	protected void onCallDtmf(CallInfo call, String tone) {
		final String message = "SipCallsManagerListener.onCallDTMF: " + call + " digits=" + tone;
	}

	protected void onCallTransferred(CallInfo info1, CallInfo info2) {
		final String note = "SipCallsManagerListener.onCallTransfer: " + info1 + " and " + info2;
	}

	protected void onCallTransferTo(CallInfo info, String number) {
		final String note = "SipCallsManagerListener.onCallTransfer: " + info + " to " + number;
	}

	protected void onOutgoingCall(CallInfo info) {
		final String note = "SipCallsManagerListener.onOutgoingCall: " + info;
	}

	protected void onIncomingCall(CallInfo info) {
		final String note = "SipCallsManagerListener.onIncomingCall: " + info;
	}

	protected void onCallEnded(CallInfo info) {
		final String note = "SipCallsManagerListener.onCallEnded: " + info;
	}

	protected void onConferenceStart(Conference conference) {
		final String note = "SipCallsManagerListener.onConferenceStart: " + conference;
	}

	protected void onConferenceEnd(Conference conference) {
		final String note = "SipCallsManagerListener.onConferenceEnd: " + conference;
	}

	protected void onActiveCallChanged(CallInfo info) {
		final String note = "SipCallsManagerListener.onActiveCallChanged: " + info;
	}

	protected void onCallVideoMode(CallInfo info, int mode) {
		final String note = "SipCallsManagerListener.onCallVideoMode: " + info + " video=" + mode;
	}

	protected void onMediaStateChanged(CallInfo info, int state) {
		final String note = "SipCallsManagerListener.onMediaStateChanged: " + info + " mediaState=" + state;
	}

	/**
	 * Static, so any screen can ask without holding an instance; the value is shared by every
	 * instance of the class.
	 */
	public static final boolean isCreated() {
		return created;
	}

	public static final boolean isPaused() {
		return paused;
	}

	private CallControl callManager;
	private CallAudio audioControl;
	private PowerManager.WakeLock wakeLock;

	private CallInfo pendingCall;

	/**
	 * Registered in onCreate only when calls exist, and removed in onDestroy.
	 */
	private CallManagerListener callListener = new CallEventsListener(this);

	private static boolean created = false;
	/**
	 * Starts true, so the screen counts as paused until its first onResume.
	 */
	private static boolean paused = true;

}

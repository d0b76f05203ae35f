/*
 * Base dialer screen that starts the SIP engine, listens to its session state and keeps a mailbox
 * listener attached only while it is resumed. It runs in two modes: normally a chosen number or
 * contact starts a call through the application, while after an ACTION_GET_NUMBER intent it is
 * picking a number and sends the choice back to the calling screen with that same action and a
 * NUMBER extra. An intent with no action opens the splash screen. Back brings forward a paused
 * calling screen or sends the task to the background, and no branch finishes the dialer.
 */
package net.valmebex.dialer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.sip.MailboxListener;
import com.jalvatra.sip.MailboxSource;
import com.jalvatra.sip.SessionException;
import com.jalvatra.sip.SessionListener;
import com.jalvatra.sip.SipSession;

import net.valmebex.R;
import net.valmebex.VippieApplication;

public class BaseDialerActivity extends Activity {

	protected final SipSession getService() {
		return service;
	}

	/**
	 * Ready means registered; isRegistering reports the session's busy flag instead.
	 */
	protected final boolean isServiceReady() {
		return service.isRegistered();
	}

	protected final boolean isRegistering() {
		return service.isBusy();
	}

	protected void onVoiceMessagesChanged(int newCount, int oldCount) {
	}

	protected void onSessionDisconnected() {
	}

	protected void onRefreshContent() {
	}

	protected void onMailboxCleared() {
	}

	protected void onEventReceived(MailboxSource mailbox) {
	}

	/**
	 * Keys reported here are swallowed in onKeyDown so that only their key-up acts; subclasses can
	 * add keys to Menu.
	 */
	protected boolean isHandledOnKeyUp(int keyCode) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		}

		return false;
	}

	protected void onRegistrationStatus(int sipCode) {
	}

	/**
	 * Outside picking mode the number goes to the application handler with argument 1; in picking
	 * mode it is sent back and picking ends.
	 */
	protected final void onNumberSelected(String number) {
		if (!pickingNumber) {
			VippieApplication.handleNumber(this, number, 1);
		} else {
			returnNumber(number);
		}
	}

	protected final void onContactSelected(ContactRecord record) {
		if (!pickingNumber) {
			VippieApplication.startCall(this, record, 1);
		} else {
			// Only the record's selected number is returned.
			returnNumber(record.getSelectedField().getValue());
		}
	}

	public void nop(View v) {
	}

	private void returnNumber(String number) {
		final String note = "DialerActivity: returnNumber: " + number;

		// Picking mode is cleared first, so later selections start calls again rather than
		// returning numbers.
		pickingNumber = false;

		final Intent intent = new Intent(this, CallingActivity.class).setAction("ACTION_GET_NUMBER");

		// A null or empty number is sent without a NUMBER extra, which the calling screen treats
		// as a cancelled transfer.
		if (number != null && number.length() > 0) {
			intent.putExtra("NUMBER", number);
		}

		intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

		startActivity(intent);
	}

	@Override
	public void onBackPressed() {
		// If a calling screen exists but is paused, it is brought forward; if it is already
		// visible, Back does nothing. With no calling screen, the task goes to the background
		// instead of finishing. Back also ends picking mode.
		pickingNumber = false;
		if (CallingActivity.isCreated()) {
			if (CallingActivity.isPaused()) {
				startActivity(new Intent(this, CallingActivity.class).setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
			}
		} else {
			moveTaskToBack(true);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.dialer);

		// The engine is started before it is fetched; the session listener added here is removed
		// in onDestroy.
		VippieApplication.startSip();

		service = VippieApplication.getSipEngine();

		service.addSessionListener(serviceListener);

		// The launching intent goes through the same path as later ones, setting picking mode or
		// opening the splash screen.
		onNewIntent(getIntent());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		service.removeSessionListener(serviceListener);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (isHandledOnKeyUp(keyCode)) {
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
		super.onNewIntent(intent);

		// Any action first clears picking mode, so only ACTION_GET_NUMBER turns it on; for
		// example, ACTION_RESTORE ends a pending pick.
		if (intent.getAction() != null) {
			pickingNumber = false;

			if (intent.getAction().equals("ACTION_GET_NUMBER")) {
				pickingNumber = true;
			}
		} else {
			startActivity(new Intent(this, SplashActivity.class));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// Paired with the add in onResume, so mailbox updates arrive only while this screen is in
		// front.
		service.getMailboxSource().removeListener(statusListener);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The session is reconnected on each resume if it dropped; a failed connect is ignored and
		// the mailbox listener is still added.
		if (!service.isConnected()) {
			try {
				service.connect();
			} catch (SessionException e) {
			}
		}

		service.getMailboxSource().addListener(statusListener);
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
	 * True while the dialer was opened to pick a number for the calling screen.
	 */
	private boolean pickingNumber;
	private SessionListener serviceListener = new SessionStateListener(this);
	private SipSession service;
	private MailboxListener statusListener = new VoiceMailboxListener(this);
}

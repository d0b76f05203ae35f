/*
 * Lets the user order a callback between a source and a destination number. Accept gathers both
 * numbers, the connection type and the stored credentials for a ConnectThread, and end call sends
 * hang-up and end through CallbackService. Service events arrive on worker threads via
 * ActivityCallbackListener and are posted to the handler, so CallbackHandler updates the status
 * and the controls on the UI thread. The bottom bar supplies the accept and end-call buttons
 * through the BottomBarCallback methods.
 */
package net.valmebex.vps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.jalvatra.log.Log;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.settings.AppSettings;
import net.valmebex.widget.BottomBar;
import net.valmebex.widget.BottomBarCallback;
import net.valmebex.widget.Button;

/**
 * A callback activity.
 */
public class CallbackActivity extends Activity
implements BottomBarCallback {

	/**
	 * Ids of the two buttons the bottom bar manages, handed over by getButtonIds; onBarReady looks
	 * both up to keep references.
	 */
	private static final int[] callbackButtonIds = {
		R.id.btn_callback_accept,
		R.id.btn_callback_endcall
	};

	private CallbackService service;
	private EditText srcNumberEdit;
	private EditText dstNumberEdit;
	private Spinner connectionTypeSpinner;
	private Button srcNumberButton;
	private Button dstNumberButton;
	private BottomBar bottomBar;
	private Button acceptButton;
	private Button endCallButton;
	TextView statusText;
	/**
	 * A Handler built with no arguments binds to the looper of the thread that creates the
	 * activity, which is the main thread, so messages from worker threads update views there.
	 */
	Handler handler = new CallbackHandler(this);
	// Call status change listener

	private CallbackListener listener = new ActivityCallbackListener(this);

	private void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) 
		getSystemService(Context.INPUT_METHOD_SERVICE);

		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	void setStatus(String status) {
		statusText.setText(status);		
	}

	/**
	 * Switches between idle and busy: accept and end call are always set opposite, so only one is
	 * enabled. Busy also hides the keyboard and locks both number fields, their picker buttons and
	 * the type spinner. It is called with false on accept, and with true on end call and from
	 * handler codes 4 and 5.
	 */
	void setControlsEnabled(boolean enabled) {

		acceptButton.setEnabled(enabled);
		endCallButton.setEnabled(!enabled);

		if (!enabled) {	
			hideKeyboard (srcNumberEdit);
			hideKeyboard (dstNumberEdit);
		}

		srcNumberButton.setEnabled(enabled);
		dstNumberButton.setEnabled(enabled);
		connectionTypeSpinner.setEnabled(enabled);
		srcNumberEdit.setEnabled(enabled);
		dstNumberEdit.setEnabled(enabled);
	}

	private static String stripDashesAndSpaces(String number) {
		// Removes every dash and space before the number goes into a URL, e.g. "555-12 34" becomes
		// "5551234".
		return number.replaceAll("[- ]", "");
	}

	private static void fillNumberFromResult(EditText numberEdit, Intent data) {
		// Reads the phone_number extra from a contact pick; when it is absent, the field keeps its
		// text and the miss is logged.
		String number = data.getStringExtra("phone_number");
		if (number != null) {
			numberEdit.setText(number);
		} else {
			Log.info("No contact in activity result!");
		}
	}

	/**
	 * Bottom bar management methods.
	 */
	@Override
	public final int getLayoutId() {
		return R.layout.bottom_bar_callback;
	}
	@Override
	public final int[] getButtonIds() {
		return callbackButtonIds;
	}
	@Override
	public final void onBarReady(BottomBar bar) {
		acceptButton = (Button)bar.findViewById(R.id.btn_callback_accept);
		endCallButton = (Button)bar.findViewById(R.id.btn_callback_endcall);
		endCallButton.setEnabled(false);
	}
	@Override
	public final void onButtonReleased(Button button) {
		switch (button.getId()) {
		case R.id.btn_callback_accept:
			// Locking the controls first stops a second accept while the request runs; they come
			// back through handler codes 4 or 5.
			setControlsEnabled(false);
			statusText.setText(R.string.callback_status_connecting);

			String srcNumber = stripDashesAndSpaces(srcNumberEdit.getText().toString());
			String dstNumber = stripDashesAndSpaces(dstNumberEdit.getText().toString());

			AppSettings settings = VippieApplication.getSettings();
			String login = settings.getUserName();
			String password = settings.getPassword();
			// Spinner positions start at 0 while the server type starts at 1, so the first entry
			// sends type=1 and the third sends type=3.
			int type = connectionTypeSpinner.getSelectedItemPosition() + 1;

			new ConnectThread(service, login, password, srcNumber, dstNumber, type).start();
			break;

		case R.id.btn_callback_endcall:
			setControlsEnabled(true);
			setStatus(null);
			service.hangUp();

			// Let the hang-up request go out before ending the session.
			try {
				// hangUp and endSession each start their own thread; the pause only delays
				// starting the second one, and it does not wait for the hang-up reply.
				Thread.sleep(100);
			} catch (InterruptedException err) {
			}

			service.endSession();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Code 1 fills the source field and code 2, used by DestClickListener, fills the
			// destination field; other codes and cancelled picks go to the superclass.
			case 1:
				fillNumberFromResult(srcNumberEdit, data);
				break;
			case 2:
				fillNumberFromResult(dstNumberEdit, data);
				break;
			default:
				super.onActivityResult(requestCode, resultCode, data);
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Activity management methods.
	 */
	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.callback);
		setTitle(R.string.callback_title);

		statusText = (TextView) findViewById(R.id.callback_status_text);
		srcNumberEdit = (EditText) findViewById(R.id.callback_edit_number_src);
		dstNumberEdit = (EditText) findViewById(R.id.callback_edit_number_dst);
		srcNumberButton = (Button) findViewById(R.id.callback_btn_number_src);
		dstNumberButton = (Button) findViewById(R.id.callback_btn_number_dst);
		connectionTypeSpinner = (Spinner) findViewById(R.id.callback_type_select);

		ArrayAdapter<CharSequence> adapter =
			ArrayAdapter.createFromResource(this,
					R.array.callback_connection_type_array,
					android.R.layout.simple_spinner_item);

		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		connectionTypeSpinner.setAdapter(adapter);

		bottomBar = (BottomBar) findViewById(R.id.callback_bottom_bar);
		bottomBar.setCallback(this);

		srcNumberButton.setOnClickListener(new SourceClickListener(this));
		dstNumberButton.setOnClickListener(new DestClickListener(this));

		// A new service per activity instance starts with no guid and no credentials, so the first
		// accept always logs in.
		service = new CallbackService();
		service.setListener(listener);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Only a session holding a guid is hung up and ended; otherwise nothing is sent.
		if (service != null && service.isActive()) {
			service.hangUp();

			// Let the hang-up request go out before ending the session.
			try {
				Thread.sleep(100);
			} catch (InterruptedException err) {
			}

			service.endSession();
			service = null;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = true;

		switch (keyCode) {
		case KeyEvent.KEYCODE_CALL:
			// The call key acts as accept only while accept is enabled, that is, while no request
			// or call is running; the key is reported handled either way.
			if (acceptButton.isEnabled()) {
				onButtonReleased(acceptButton);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
}

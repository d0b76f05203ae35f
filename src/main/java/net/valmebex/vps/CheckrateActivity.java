/*
 * Shows destination, rate and duration for a dialing prefix by asking the SIP engine's command
 * sink, with a CheckrateListener added in onCreate and removed in onDestroy. A prefix given in the
 * EXTRA_PREFIX intent extra is checked at once; otherwise the user types one and presses check.
 */
package net.valmebex.vps;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvatra.sip.ParsedValueListener;
import com.jalvatra.sip.ProfileHolder;
import com.jalvatra.sip.SipException;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.widget.Button;

/**
 * Check rate activity definition.
 */
public class CheckrateActivity extends Activity {

	private ProfileHolder service;
	private TextView titleText;
	private Button checkButton;
	private Button cancelButton;
	EditText prefixEdit;
	TextView destinationText;
	TextView rateText;
	TextView durationText;

	private ParsedValueListener listener = new CheckrateListener(this);

	String prefix;

	/**
	 * Requests the rate for the current prefix.
	 * The text fields are cleared first so no old information stays visible.
	 */
	protected final void checkRate() {
		if (prefix == null || prefix.length() == 0) {
			return;
		}
		destinationText.setText(null);
		rateText.setText(null);
		durationText.setText(null);
		try {
			// checkRate returns nothing here; the three cleared fields are filled only by
			// CheckrateListener. A SipException is ignored, which leaves them blank.
			service.checkRate(prefix);
		} catch (SipException e) { }
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		setContentView(R.layout.checkrate);

		prefix = getIntent().getStringExtra("EXTRA_PREFIX");

		titleText = (TextView) findViewById(R.id.checkrate_title);
		titleText.setText(R.string.checkrate_title);

		prefixEdit = (EditText) findViewById(R.id.checkrate_prefix);
		destinationText = (TextView) findViewById(R.id.checkrate_info_destination_value);
		rateText = (TextView) findViewById(R.id.checkrate_info_rate_value);
		durationText = (TextView) findViewById(R.id.checkrate_info_duration_value);
		checkButton = (Button) findViewById(R.id.checkrate_btn_checkrate);
		cancelButton = (Button) findViewById(R.id.checkrate_btn_cancel);

		checkButton.setOnClickListener(new CheckClickListener(this));
		cancelButton.setOnClickListener(new CancelClickListener(this));

		service = VippieApplication.getSipEngine().getCommandSink();
		service.addListener(listener);

		// A preset prefix hides the input row, so the check started here is the only one; an empty
		// extra passes this test, but checkRate then sends nothing.
		if (prefix != null) {
			prefixEdit.setVisibility(View.GONE);
			checkButton.setVisibility(View.GONE);
			checkRate();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering means the shared command sink no longer holds this listener once the
		// activity is gone.
		service.removeListener(listener);
		service = null;
	}
}

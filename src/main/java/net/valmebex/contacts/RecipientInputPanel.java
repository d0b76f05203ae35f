package net.valmebex.contacts;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import net.valmebex.R;
import net.valmebex.widget.Button;

import com.jalvatra.log.Log;

/**
 * Input panel used to acquire recipient from user, along with pick contact button.
 * 
 */
public final class RecipientInputPanel implements View.OnClickListener {
	private EditText numberInput;
	private View inputPanel;
	private Button pickButton;
	private Activity activity;
	
	/**
	 * Constructor used to create recipient input panel.
	 * @param activity owner activity
	 */
	public RecipientInputPanel(Activity activity) {
		this.activity = activity;
		
		// The panel view is required; a layout without it throws here.
		inputPanel = activity.findViewById(net.valmebex.R.id.contact_input_panel);
		
		if (inputPanel == null) {
			throw new IllegalArgumentException("Panel view with specified id not defined!");
		}
		
		// get input edit text view
		numberInput = (EditText)activity.findViewById(net.valmebex.R.id.edt_recipient_number); 
		numberInput.setHint(this.activity.getResources().getString(R.string.contacts_enter_number_no_xmpp_hint));
		
		// setup button click listener
		pickButton = (Button)activity.findViewById(net.valmebex.R.id.btn_pick_contact);
		pickButton.setOnClickListener(this);
	}
	
	/**
	 * Gets edit text view used for number editing
	 * @return edit text view
	 */
	public final EditText getNumberInput() {
		return numberInput;
	}
	
	/**
	 * Sets panel visible or hidden
	 * @param visible true for visible panel, false for hidden panel
	 */
	public final void setPanelVisible(boolean visible) {
		inputPanel.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Handle activity results and pick phone number from result if available
	 * @param requestCode activity request code associated with result
	 * @param resultCode activity result code
	 * @param data intent with data
	 * @return true if action was handled, false otherwise
	 */
	public final boolean handlePickResult(int requestCode, int resultCode, Intent data) {
		// The request code 10001 must match the one used in onClick. A result other than OK falls
		// through to default and returns false. An OK result is consumed even when the
		// phone_number extra is missing.
		switch (requestCode) {
			case 10001: {
				if (resultCode == Activity.RESULT_OK) {
					final String number = data.getStringExtra("phone_number");
					
					if (number != null) {
						numberInput.setText(number);
					} else {
						Log.info("No contact in activity result!");
					}
					
					return true;
				}
			}
			default: {
				return false;
			}
		}
	}

	@Override
	public final void onClick(View v) {
		// Only the pick button is handled. The picker opens in phone-number mode, and its result
		// comes back through handlePickResult.
		if (v == pickButton) {
			final Intent contacts = new Intent(activity, ContactsActivity.class);
			ContactsActivity.applyMode(ContactMode.PICK_PHONE_NUMBER, contacts);					
			activity.startActivityForResult(contacts, 10001);
		}
	}
}

package net.valmebex.messages;

import android.widget.Toast;

import net.valmebex.R;
import net.valmebex.VippieApplication;

/**
 * Listener used for sending a new sip-message
 * @see MessagesActivity
 */
final class SendListener implements MessageLoader {
	final MessagesActivity activity;
	private final MessageUtils helper;

	private String text;

	SendListener(MessagesActivity activity) {
		this.activity = activity;
		this.helper = new MessageUtils();
	}

	@Override
	public final void loadMessages(String address) {
		boolean result;
		// Without SIP registration nothing is sent; the user gets a toast and the result stays
		// false.
		if (VippieApplication.getSipEngine().isRegistered()) {
			String.format("Sending SIP message: %s", this.text);
			result = this.activity.sendSipMessage(this.text);
			String.format("SIP message sent: %b", result);
		}
		else {
			result = false;

			String reasonText = this.activity.getResources().getString(R.string.regstate_default_error);
			Toast.makeText(this.activity, reasonText, Toast.LENGTH_LONG).show();
		}

		// The activity hears the outcome on every path, including false when not registered.
		this.activity.onSipMessageSent(this.text, result);
	}

	/**
	 * Assigning the text sends it at once, and the lock keeps a second setText from swapping the
	 * text mid-send.
	 */
	public final synchronized void setText(String text) {
		this.text = text;
		loadMessages(this.activity.address);
	}
}

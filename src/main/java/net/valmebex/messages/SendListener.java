package net.valmebex.messages;

import android.widget.Toast;

import net.valmebex.R;
import net.valmebex.VippieApplication;

/**
 * Listener used for sending a new sip-message
 * @see MessagesActivity
 */
final class SendListener {
	final MessagesActivity activity;
	private final MessageUtils helper;

	private String text;

	SendListener(MessagesActivity activity) {
		this.activity = activity;
		this.helper = new MessageUtils();
	}

	public final void sendTo(String address) {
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
		this.activity.saveOutgoingMessage(this.text, result);
	}

	/**
	 * Stores the text and sends it at once; the lock keeps a second send from swapping the
	 * text mid-send.
	 */
	public final synchronized void send(String text) {
		this.text = text;
		sendTo(this.activity.address);
	}
}

package net.valmebex.messages;

import android.widget.Toast;

import com.jalvatra.messages.ChatMessage;

import java.util.Calendar;

import net.valmebex.R;
import net.valmebex.VippieApplication;

/**
 * Listener used to send previously failed sip-message once again
 */
final class ResendListener {
	/**
	 * Listener that resends one previously failed message, sending and updating it through the
	 * owning messages screen.
	 */
	final MessagesActivity activity;
	private final MessageUtils helper;

	private ChatMessage message;

	ResendListener(MessagesActivity activity) {
		this.activity = activity;
		this.helper = new MessageUtils();
	}

	/**
	 * Stores the message and resends it at once; both steps run under this listener's
	 * lock, so a second message cannot replace it mid-send.
	 */
	public final synchronized void resend(ChatMessage message) {
		this.message = message;
		resendTo(this.activity.address);
	}

	public final void resendTo(String address) {
		boolean result;
		// Throws NullPointerException if called before resend has supplied a message.
		String text = this.message.getText();

		if (VippieApplication.getSipEngine().isRegistered()) {
			String.format("Resending SIP message %s", text);
			result = this.activity.sendSipMessage(text);
			String.format("SIP message resent: %b", result);
		}
		else {
			result = false;

			String reasonText = this.activity.getResources().getString(R.string.regstate_default_error);
			Toast.makeText(this.activity, reasonText, Toast.LENGTH_LONG).show();
		}

		// Only a successful send marks the message sent and stamps it with the current time; a
		// failure leaves the stored record unchanged.
		if (result) {
			this.message.setSent(true);
			this.message.setDate(Calendar.getInstance().getTime());

			this.activity.repository.updateMessage(this.message);
			this.activity.refreshMessages();
		}
	}
}

/*
 * Loads one address's messages and contact off the UI thread, stores them on the activity, posts
 * handler code 0 to show them, then marks unread incoming messages read.
 */
package net.valmebex.messages;

import com.jalvatra.messages.ChatMessage;

import net.valmebex.VippieApplication;

final class MessageLoadThread extends Thread {

	final MessagesActivity activity;
	final int type;
	final String address;
	
	MessageLoadThread(MessagesActivity messagesActivity, int messageType, String messageAddress) {
		activity = messagesActivity;
		type = messageType;
		address = messageAddress;
	}

	@Override
	public final void run() {
		activity.messages = activity.repository.getMessages(type, address);
		
		activity.contact = VippieApplication.getContacts().findContact(address, true);

		activity.handler.sendEmptyMessage(0);

		for (Object o : activity.messages) {
			ChatMessage message = (ChatMessage) o;

			// Direction 0 is incoming; each one marked read is written back to the store.
			if (message.getDirection() == 0 && !message.isRead()) {
				message.markRead();
				activity.repository.updateMessage(message);
			}
		}
	}

}

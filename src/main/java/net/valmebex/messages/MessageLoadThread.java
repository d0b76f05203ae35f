package net.valmebex.messages;

import net.valmebex.VippieApplication;

final class MessageLoadThread extends Thread {

	final MessagesActivity activity;
	final int index;
	final String address;
	
	MessageLoadThread(MessagesActivity service, int folder, String number) {
		activity = service;
		index = folder;
		address = number;
	}

	@Override
	public final void run() {
		// These fields are written on this thread and read on the UI thread after message 0.
		activity.messages = activity.repository.a(index, address);
		
		final com.jalvatra.b.a activityContact = VippieApplication.getContacts().a(address, true);
		activity.contact = activityContact;

		// The UI is notified before matching messages are updated, so those writes do not delay
		// display.
		activity.handler.sendEmptyMessage(0);

		for (Object o : activity.messages) {
			com.jalvatra.c.c message = (com.jalvatra.c.c) o;

			if (message.j() == 0 && !message.g()) {
				message.h();
				activity.repository.b(message);
			}
		}
	}

}

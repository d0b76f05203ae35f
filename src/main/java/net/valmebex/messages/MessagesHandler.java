/*
 * Bound to the looper of the thread that creates the activity; applies load results and message
 * updates to the list adapter.
 */
package net.valmebex.messages;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.messages.ChatMessage;

/**
 * Code 0 applies a finished load, 1 replaces the shown message with the same id, and 2 only redraws.
 */
final class MessagesHandler extends Handler {

	final MessagesActivity activity;
	
	MessagesHandler(MessagesActivity messagesActivity) {
		activity = messagesActivity;
	}
	
	@Override
	public final void handleMessage(Message msg) {
		switch (msg.what) {
		case 0: {
			activity.adapter.setContact(activity.contact);
			activity.adapter.setItems(activity.messages);
			
			synchronized (activity) {
				// loading is cleared first so that refreshMessages, called just below for a
				// pending reload, starts a new load instead of only setting the flag again.
				activity.loading = false;
			}
			
			synchronized (activity) {
				if (activity.pendingReload)
					activity.refreshMessages();
			}

			// A null or empty list shows the empty text.
			if (activity.messages != null && activity.messages.size() > 0)
				activity.hideStatus();
			else
				activity.showEmptyList();

			activity.adapter.notifyDataSetChanged();
			break;
		}

		case 1: {
			ChatMessage message = (ChatMessage) msg.obj;
			
			if (message != null) {
				activity.adapter.updateItem(message);
				activity.adapter.notifyDataSetChanged();
			}

			break;
		}
		
		case 2:
			activity.adapter.notifyDataSetChanged();
			break;
		}

	}

}

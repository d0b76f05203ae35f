package net.valmebex.messages;

import com.jalvatra.messages.ChatMessage;
import com.jalvatra.messages.MessageStore;
import com.jalvatra.messages.MessageStoreListener;

import java.util.Iterator;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Single process-wide store that routes each call by message type: 0 to MessagesStore, 1 to
 * XmppMessagesStore. Any other type is ignored, and getters return null for it.
 */
public class MessageStoreManager implements MessageStore {
	private static MessageStoreManager instance;
	
	private MessagesStore messagesStore;
	private XmppMessagesStore xmppStore;
	private Set listeners;
	
	private MessageStoreManager() {
		this.messagesStore = new MessagesStore();
		this.xmppStore = new XmppMessagesStore();
		
		// The copy-on-write set lets listeners be added or removed, even from inside a callback,
		// without disturbing a notification loop already running. This is why addListener and
		// removeListener need no lock.
		this.listeners = new CopyOnWriteArraySet();
	}
	
	/**
	 * Creates the instance lazily under the class lock, so concurrent first calls share one
	 * manager.
	 */
	public static MessageStore getInstance() {
        synchronized (MessageStoreManager.class) {
            if (instance == null) {
                instance = new MessageStoreManager();
            }
            return instance;
        }
    }
	
	private void notifyTypeChanged(int type) {

		 for (Iterator i = this.listeners.iterator(); i.hasNext();) {
			 MessageStoreListener listener = (MessageStoreListener)i.next();
			 
			 listener.onMessagesChanged(type);
		 }
	}
	
	private void notifyMessageChanged(ChatMessage message) {
		for (Iterator i = this.listeners.iterator(); i.hasNext();) {
			 MessageStoreListener listener = (MessageStoreListener)i.next();
			 
			 listener.onMessageChanged(message);
		 }
	}

	@Override
	public synchronized ChatMessage addMessage(ChatMessage message) {
		ChatMessage newMessage = null;
		
		MessageRepository repository = null;
		
		switch (message.getType()) {
			case 0: {
				repository = this.messagesStore;
				break;
			}
			case 1: {
				repository = this.xmppStore;
				break;
			}
		}
		
		if (repository != null) {
			newMessage = repository.insertMessage(message);
			if (newMessage.getId() >= 0) {
				notifyTypeChanged(newMessage.getType());
			}
		}
		
		return newMessage;
	}

	@Override
	public synchronized Vector getThreads(int type) {
		Vector threads = null;
		
		switch (type) {
			case 0: {
				threads = this.messagesStore.getThreads();
				break;
			}
			case 1: {
				threads = this.xmppStore.getThreads();
				break;
			}
		}
		
		return threads;
	}

	@Override
	public synchronized Vector getMessages(int type, String address) {
		Vector messages = null;
		
		switch (type) {
			case 0: {
				messages = this.messagesStore.getMessagesForAddress(address);
				break;
			}
			case 1: {
				messages = this.xmppStore.getMessagesForAddress(address);
				break;
			}
		}
		
		return messages;
	}

	@Override
	public synchronized void deleteMessage(int type, long messageId) {
		switch (type) {
			case 0: {
				this.messagesStore.deleteMessage(messageId);
				notifyTypeChanged(0);
				break;
			}
			case 1: {
				this.xmppStore.deleteMessage(messageId);
				notifyTypeChanged(1);
				break;
			}
		}
	}

	@Override
	public void addListener(MessageStoreListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public synchronized void deleteMessages(int type, String address) {
		switch (type) {
			case 0: {
				this.messagesStore.deleteMessagesForAddress(address);
				notifyTypeChanged(0);
				break;
			}
			case 1: {
				this.xmppStore.deleteMessagesForAddress(address);
				notifyTypeChanged(1);
				break;
			}
		}
		
	}

	@Override
	public void removeListener(MessageStoreListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public synchronized void updateMessage(ChatMessage message) {
		switch (message.getType()) {
			case 0: {
				this.messagesStore.updateMessage(message);
				
				notifyMessageChanged(message);
				
				break;
			}
			case 1: {
				this.xmppStore.updateMessage(message);

				notifyMessageChanged(message);
				
				break;
			}
		}
		
	}
}

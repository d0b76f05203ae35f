package com.jalvatra.messages;

/**
 * Hears changes in a MessageStore.
 */
public interface MessageStoreListener {
	/**
	 * Messages of this type were added or deleted.
	 */
	public void onMessagesChanged(int type);

	/**
	 * This stored message was updated.
	 */
	public void onMessageChanged(ChatMessage message);
}

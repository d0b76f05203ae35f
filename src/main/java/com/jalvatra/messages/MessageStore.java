/*
 * Contract for persisting chat messages by type and address, with change listeners. getThreads and
 * getMessages return untyped Vectors, so callers cast the elements themselves.
 */
package com.jalvatra.messages;

import java.util.Vector;

/**
 * Store of the messages and conversations, by message type (0 SIP, 1 XMPP).
 */
public interface MessageStore {
	public ChatMessage addMessage(ChatMessage message);

	public Vector getThreads(int type);

	public Vector getMessages(int type, String address);

	public void deleteMessage(int type, long messageId);

	public void deleteMessages(int type, String address);

	public void updateMessage(ChatMessage message);

	public void addListener(MessageStoreListener listener);

	public void removeListener(MessageStoreListener listener);
}

/*
 * Wraps the message Vector of one conversation and derives its address and unread state from those
 * messages. The Vector is held as given, not copied, so later changes to it show up here.
 */
package com.jalvatra.messages;

import java.util.Vector;

/**
 * One conversation: the messages of one address, sorted by date ascending (never empty).
 */
public class MessageThread {
	private final Vector messages;
	private final int type;
	private Object extra;

	public MessageThread(Vector messages, int type) {
		this.messages = messages;
		this.type = type;
	}

	public final String getAddress() {
		// Relies on the thread never being empty, because lastElement throws
		// NoSuchElementException on an empty Vector.
		return getLastMessage().getAddress();
	}

	public final int getType() {
		return type;
	}

	/**
	 * The contact of the address, or null.
	 */
	public final Object getExtra() {
		return extra;
	}

	public final void setExtra(Object extra) {
		this.extra = extra;
	}

	public final int getMessageCount() {
		return messages.size();
	}

	/**
	 * True when an incoming message has not been read.
	 */
	public final boolean hasUnread() {
		for (int i = 0; i < messages.size(); i++) {
			ChatMessage message = (ChatMessage) messages.get(i);
			// Only incoming messages (direction 0) count, so an unread outgoing message does not
			// make the thread unread.
			if (message.getDirection() == 0 && !message.isRead())
				return true;
		}
		return false;
	}

	public final ChatMessage getLastMessage() {
		return (ChatMessage) messages.lastElement();
	}
}

/*
 * Holds one chat message whose direction, sent state and read state are packed into a single int
 * of bit flags. The getters test single bits, and setSent and markRead change them in place. Id
 * and date stay mutable so that a store can fill them in after the message is inserted.
 */
package com.jalvatra.messages;

import java.util.Date;

/**
 * One stored message. Besides address, text and date only the flags are stored (column status),
 * so they hold the direction (bit 0, set = outgoing), sent (bit 1) and read (bit 2).
 */
public class ChatMessage {
	private static final int OUTGOING = 1;
	private static final int SENT = 2;
	private static final int READ = 4;

	private long id;
	private final int type;
	private final String address;
	private final String text;
	private Date date;
	private int flags;

	protected ChatMessage(long id, int type, String address, String text, Date date, int flags) {
		this.id = id;
		this.type = type;
		this.address = address;
		this.text = text;
		this.date = date;
		this.flags = flags;
	}

	/**
	 * The row id, -1 before the message is stored.
	 */
	public final long getId() {
		return id;
	}

	public final void setId(long id) {
		this.id = id;
	}

	/**
	 * 0 for SIP messages, 1 for XMPP messages.
	 */
	public final int getType() {
		return type;
	}

	public final String getAddress() {
		return address;
	}

	public final String getText() {
		return text;
	}

	public final Date getDate() {
		return date;
	}

	public final void setDate(Date date) {
		this.date = date;
	}

	public final int getFlags() {
		return flags;
	}

	/**
	 * 0 incoming, 1 outgoing.
	 */
	public final int getDirection() {
		// Masks bit 0 only, so flags 6 (sent, read, incoming) gives 0 and flags 7 gives 1.
		return flags & OUTGOING;
	}

	public final boolean isSent() {
		return (flags & SENT) != 0;
	}

	public final void setSent(boolean sent) {
		// Sets or clears only bit 1. With flags 5 (outgoing, read), setSent(true) gives 7 and
		// setSent(false) gives 5 again.
		flags = sent ? flags | SENT : flags & ~SENT;
	}

	/**
	 * 1 when sent, 0 otherwise.
	 */
	public final int getStatus() {
		return isSent() ? 1 : 0;
	}

	public final boolean isRead() {
		return (flags & READ) != 0;
	}

	public final void markRead() {
		// Read is only ever set here; no method in this class clears it.
		flags |= READ;
	}
}

/*
 * Base message filter that accepts every incoming message after running filterEntry on it.
 * receiveMessage first silences the session's call audio. The session is attached through
 * setSession and must be set before receiveMessage, which dereferences it.
 */
package com.jalvatra.sip;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractMessageHandler implements MessageFilter {
	private SipSession session;
	private List handlers;

	protected AbstractMessageHandler() {
		handlers = new LinkedList();
	}

	protected void clearSession() {
		session = null;
	}

	protected void setSession(SipSession session) {
		this.session = session;
	}

	/**
	 * Always returns true, so no entry is rejected here; subclasses can override filterEntry.
	 */
	public boolean matches(IncomingMessage message) {
		filterEntry(message);

		return true;
	}

	/**
	 * Needs a session; stopAudio runs before the handlers are walked.
	 */
	protected void receiveMessage(IncomingMessage entry) {
		// Every alert, such as a ringtone, stops before the handlers are walked.
		session.getCallAudio().stopAudio();

		Iterator iterator = handlers.iterator();

		while(iterator.hasNext()) {
			iterator.next();
		}
	}

	protected void filterEntry(IncomingMessage entry) {
		Iterator iterator = handlers.iterator();

		while(iterator.hasNext()) {
			iterator.next();
		}
	}
}

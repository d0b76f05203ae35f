/*
 * Abstract CallAudio base holding a single SipSession reference that setSession and clearSession
 * replace.
 */
package com.jalvatra.sip;

public abstract class AttachableComponent implements CallAudio {
	private SipSession session;

	protected void clearSession() {
		session = null;
	}

	protected void setSession(SipSession session) {
		this.session = session;
	}
}

/*
 * Callbacks for session events, attached through SipSession's addSessionListener and
 * removeSessionListener.
 */
package com.jalvatra.sip;

public interface SessionListener
{
	void onDisconnected();

	void onStatusChanged(int observedStatus);

	void onSessionAttached(SipSession session);

	void onRegistering();
}

package com.jalvatra.sip;

/**
 * Observer added through SipSession.addSessionListener.
 */
public interface SessionListener
{
	void onRegistered();

	void onStatusChanged(int observedStatus);

	void onSessionAttached(SipSession session);

	void onDisconnected();
}

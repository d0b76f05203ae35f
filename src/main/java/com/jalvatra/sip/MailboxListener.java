/*
 * Callbacks that a MailboxSource such as MessageWaitingIndicator delivers to its registered
 * listeners.
 */
package com.jalvatra.sip;

public interface MailboxListener {
	public void onMailboxCleared();
	public void onMailboxStateChanged(int type, int count);
	public void onMailboxEvent(MailboxSource source);
}

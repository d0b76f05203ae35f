/*
 * Registers mailbox listeners and reports the current count of new messages.
 */
package com.jalvatra.sip;

public interface MailboxSource {
	public void addListener(MailboxListener listener);
	public void removeListener(MailboxListener listener);
	public int getNewCount();
}

package com.jalvatra.sip;

public interface MailboxListener {
	public void onMailboxReset();
	/**
	 * MessageWaitingIndicator passes its new count as type and its old count as count.
	 */
	public void onMailboxChanged(int type, int count);
	public void onMailboxUpdated(MailboxSource source);
}

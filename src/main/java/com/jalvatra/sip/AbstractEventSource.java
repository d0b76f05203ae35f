package com.jalvatra.sip;

public abstract class AbstractEventSource implements AccountProvider {
	private SipSession session;

	protected void clearSession() {
		session = null;
	}

	public abstract void handleAccount(Account account);

	protected void setSession(SipSession session) {
		this.session = session;
	}

	/**
	 * Calls handleAccount once per account, in array order; getAccounts must not return null.
	 */
	public void refresh() {
		Account[] accounts = getAccounts();

		for(int index = 0, size = accounts.length; index < size; index++) {
			handleAccount(accounts[index]);
		}
	}
}

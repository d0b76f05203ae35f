package com.jalvatra.sip;

/**
 * Account source reached through SipSession.getAccountProvider.
 */
public interface AccountProvider
{
	void refresh();

	Account[] getAccounts();
}

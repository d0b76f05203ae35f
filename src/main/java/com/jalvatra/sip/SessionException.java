/*
 * Checked exception that only wraps a cause, thrown by SipSession's connect, register and
 * unregister.
 */
package com.jalvatra.sip;

public final class SessionException extends Exception
{
	public SessionException(Throwable cause)
	{
		super(cause);
	}
}

package com.jalvatra.sip;

/**
 * Predicate over IncomingMessage values, reached through SipSession.getCallFilter.
 */
public interface CallFilter
{
	boolean matches(IncomingMessage entry);
}

package com.jalvatra.sip;

/**
 * Predicate over LogEntry values, reached through SipSession.getCallFilter.
 */
public interface CallFilter
{
	boolean matches(LogEntry entry);
}

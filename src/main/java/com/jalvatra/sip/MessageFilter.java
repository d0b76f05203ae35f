/*
 * One-method predicate; AbstractMessageHandler implements it and accepts every message.
 */
package com.jalvatra.sip;

/**
 * Predicate over IncomingMessage values, reached through SipSession.getMessageFilter.
 */
public interface MessageFilter
{
	boolean matches(IncomingMessage entry);
}

package com.jalvatra.sip;

/**
 * A plain holder: every field is public and assigned directly, without checks.
 */
public final class SipHeaders {
	public String reason;
	public String callId;
	public String from;
	public String to;
	public int statusCode;
	public String contact;
	public String body;
}

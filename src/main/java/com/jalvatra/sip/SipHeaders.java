/*
 * Plain mutable holder for SIP account fields that callers read and write directly.
 */
package com.jalvatra.sip;

public final class SipHeaders {
	public String userName;
	public String password;
	public String domain;
	public int port;
	public String authUserName;
	public String displayName;
	public String outboundProxy;
}

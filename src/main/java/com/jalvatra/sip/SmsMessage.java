/*
 * Record of one SMS with public final fields. The Date is held as given, so its contents can still
 * change.
 */
package com.jalvatra.sip;

import java.util.Date;

/**
 * One SMS of the server's list, as SmsXmlHandler reads it.
 */
public final class SmsMessage
{
	public final String fromNumber;
	public final String toNumber;
	public final Date deliveryTime;
	public final String smsText;

	public SmsMessage(String fromNumber, String toNumber, Date deliveryTime, String smsText)
	{
		this.fromNumber = fromNumber;
		this.toNumber = toNumber;
		this.deliveryTime = deliveryTime;
		this.smsText = smsText;
	}
}

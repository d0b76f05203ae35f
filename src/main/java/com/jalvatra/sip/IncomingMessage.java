/*
 * Immutable holder for a received message: the raw sender number, its normalized form, the text
 * and a timestamp. SipUriParser.normalize computes the normalized form once, in the constructor.
 * The two constructors differ only in where the time comes from: the current moment, or a Date the
 * caller supplies.
 */
package com.jalvatra.sip;

import java.util.Calendar;
import java.util.Date;

/**
 * A message received: the sender's number, the text and the time.
 */
public final class IncomingMessage
{
	/**
	 * Usually a number which may be normalized.
	 */
	private final String number;

	/**
	 * Text of the message.
	 */
	private final String text;

	/**
	 * Time of the entry.
	 */
	private final Date time;

	/**
	 * Normalized form of the number.
	 */
	private final String normalizedNumber;

	/**
	 * Creates instance of this otherwise dumb class.
	 * 
	 * @param number
	 *            of called party or other caller.
	 * @param text
	 *            of the message.
	 */
	public IncomingMessage(String number, String text)
	{
		this.number = number;
		this.text = text;
		// The time is taken when the entry is created.
		this.time = Calendar.getInstance().getTime();
		// Normalized once, here. The number field keeps the original text.
		this.normalizedNumber = SipUriParser.normalize(number);
	}

	/**
	 * Creates instance of this otherwise dumb class.
	 * 
	 * @param number
	 *            of called party or other caller.
	 * @param text
	 *            of the message.
	 * @param time
	 *            of the event.
	 */
	public IncomingMessage(String number, String text, Date time)
	{
		this.number = number;
		this.text = text;
		// The Date is stored as given, not copied.
		this.time = time;
		// Normalizing here the same way as in the first constructor keeps getNormalizedNumber
		// consistent whichever constructor built the entry.
		this.normalizedNumber = SipUriParser.normalize(number);
	}

	public final String getText()
	{
		return text;
	}

	/**
	 * Returns the stored Date itself, so changing it changes this entry's time.
	 */
	public final Date getTime()
	{
		return time;
	}

	/**
	 * Gets normalized string if needed.
	 * 
	 * @return Normalized string if needed.
	 */
	public final String getNormalizedNumber()
	{
		// No getter returns the raw number field, so callers see only the normalized form.
		return normalizedNumber;
	}
}

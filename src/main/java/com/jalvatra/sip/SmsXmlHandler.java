package com.jalvatra.sip;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Events implementation for {@link org.xml.sax.XMLReader} used for parsing SMS messages.
 */
public final class SmsXmlHandler extends DefaultHandler
{
	/**
	 * XML string date format.
	 */
	DateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy KK:mm:ss aa");

	/**
	 * List of parsed {@link SmsMessage}.
	 */
	private List messages = null;

	/**
	 * Current position in parsed SMS message.
	 */
	private int state;

	/**
	 * From number of currently parsed message.
	 */
	private String fromNumber;

	/**
	 * To number of currently parsed message.
	 */
	private String toNumber;

	/**
	 * Delivery time of currently parsed message.
	 */
	private Date deliveryTime;



	/**
	 * Text of currently parsed message.
	 */
	private String smsText;

	/**
	 * Text of the current element so far; the parser may deliver it in several chunks.
	 */
	private final StringBuilder text = new StringBuilder();

	/**
	 * Gets list of parsed SMS messages.
	 *
	 * @return List of parsed SMS messages.
	 */
	public final List getMessages()
	{
		// Stays null until an sms_messages element starts, so a feed without one yields null.
		return messages;
	}

	/**
	 * Stores the text into the field of the currently parsed message. Which field is filled depends on
	 * the current position in messages structure which is stored in {@link SmsXmlHandler#state}.
	 */
	@Override
	public final void characters(char[] ch, int start, int length)
	{
		// Text is stored only while state names a field. Each chunk is appended to the element's
		// text, and the field takes the text so far.
		text.append(ch, start, length);
		switch (state)
		{
			case STATE_FROM_NUMBER:
				fromNumber = text.toString();
				break;
			case STATE_TO_NUMBER:
				toNumber = text.toString();
				break;
			case STATE_DELIVERY_TIME:
				// The pattern reads month/day/year, an hour from 0 to 11 and an AM/PM marker. Text
				// that fails to parse leaves the field unchanged, which is null at the start of
				// each message.
				try    { deliveryTime = dateFormat.parse(text.toString()); }
				catch (ParseException ex) { }
				break;
			case STATE_SMS_TEXT:
				smsText = text.toString();
				break;
		}
	}

	@Override
	public final void endDocument()
	{
		state = STATE_IN_DOCUMENT;
	}

	@Override
	public final void endElement(String uri, String elementName, String qName)
	{
		// Text after a closing tag, such as indentation, belongs to no field.
		state = STATE_IN_DOCUMENT;
		if (elementName.equals("sms_message"))
		{
			// Any field missing from this sms_message is null, because startElement cleared it.
			SmsMessage message = new SmsMessage(fromNumber, toNumber, deliveryTime, smsText);
			// An sms_message outside sms_messages throws NullPointerException here, and
			// parseSmsXml turns that into a null result.
			messages.add(message);
		}
	}

	@Override
	public final void startDocument()
	{
		state = STATE_IN_DOCUMENT;
	}

	@Override
	public final void startElement(String uri, String elementName, String qName, Attributes attributes)
	{
		text.setLength(0);
		if (elementName.equals("sms_messages"))
		{
			state = STATE_AT_MESSAGES;
			// A second sms_messages element drops the messages collected before it.
			messages = new LinkedList();
		}
		else if (elementName.equals("sms_message"))
		{
			state = STATE_AT_MESSAGE;
			// Cleared so one message's values never carry into the next.
			fromNumber = null;
			toNumber = null;
			deliveryTime = null;
			smsText = null;
		}
		else if (elementName.equals("from_number"))
			state = STATE_FROM_NUMBER;
		else if (elementName.equals("to_number"))
			state = STATE_TO_NUMBER;
		else if (elementName.equals("delivery_time"))
			state = STATE_DELIVERY_TIME;
		else if (elementName.equals("sms_text"))
			state = STATE_SMS_TEXT;
		else
			state = STATE_IN_DOCUMENT;
	}

	/**
	 * Outside of any known element.
	 */
	private static final int STATE_IN_DOCUMENT = 0;

	/**
	 * sms_messages tag parsed.
	 */
	private static final int STATE_AT_MESSAGES = 1;

	/**
	 * sms_message tag parsed.
	 */
	private static final int STATE_AT_MESSAGE = 2;

	/**
	 * From number parsed.
	 */
	private static final int STATE_FROM_NUMBER = 3;

	/**
	 * To number parsed.
	 */
	private static final int STATE_TO_NUMBER = 4;

	/**
	 * Delivery time parsed.
	 */
	private static final int STATE_DELIVERY_TIME = 5;

	/**
	 * SMS text parsed.
	 */
	private static final int STATE_SMS_TEXT = 6;
}

package com.jalvatra.sip;

import java.io.ByteArrayInputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

import com.jalvatra.log.Log;

/**
 * Parses status lines from the server into typed commands and passes them to listeners or the call
 * log. Subclasses supply the transport through sendCommand.
 */
public abstract class SipLinkClient implements ProfileHolder
{
	public final static int COMMAND_UNKNOWN = 0;
	public final static int COMMAND_ACCOUNT_STATE = 1;
	public final static int COMMAND_LAST_CALL_COST = 2;
	public final static int COMMAND_RATE = 3;
	public final static int COMMAND_VOICEMAIL_MESSAGES = 4;
	public final static int COMMAND_SMS_MESSAGES = 5;

	private List listeners = new LinkedList();
	private SipSession session;

	protected SipLinkClient()
	{
	}

	public static StatusLine parseCommand(String command)
	{
		// ccMessageType where values represent type of command
		// 0 - unknown, 1 - account state, 2 - last call cost, 3 - rate,
		// 4 - voicemail messages, 5 - sms messages

		int ccMessageType = COMMAND_UNKNOWN;

		String ccMessageBody = null;

		// Splits on every colon: "SIPLINK_COMMAND : Rate : 0.05" gives type "rate" in part 1 and
		// body "0.05" in part 2. Part 0 is never checked.
		String[] parts = command.split(":");

		// A line with no colon returns COMMAND_UNKNOWN with a null body.
		if (parts.length > 1)
		{
			// Type names match without regard to case or surrounding spaces.
			String commandType = parts[1].trim().toLowerCase();

			if (commandType.equals("account state"))
				ccMessageType = COMMAND_ACCOUNT_STATE;

			else if (commandType.equals("last call cost"))
				ccMessageType = COMMAND_LAST_CALL_COST;

			else if (commandType.equals("rate"))
				ccMessageType = COMMAND_RATE;

			else if (commandType.equals("voicemail messages"))
				ccMessageType = COMMAND_VOICEMAIL_MESSAGES;

			else if (commandType.equals("sms messages"))
				ccMessageType = COMMAND_SMS_MESSAGES;

			if (parts.length > 2)
			{
				if (ccMessageType == COMMAND_SMS_MESSAGES)
				{
					// SMS command contains XML data, so we may have more then one :

					ccMessageBody = "";
					// Rejoins parts 2 onward with ":". Each part is trimmed, so "a : b" comes back
					// as "a:b".
					for (int i=2; i<parts.length; i++)
					{
						ccMessageBody += parts[i].trim();

						if (i < parts.length-1)
							ccMessageBody += ":";
					}
				}
				else
				{
					// For other types, any text after a third colon is dropped.
					ccMessageBody = parts[2].trim();
				}
			}
		}

		return new StatusLine(ccMessageType, ccMessageBody);
	}

    /**
     * Reads and parses list of SMS messages.
     *
     * @param input   XML feed with SMS
	 * @return        List of parsed SMS messages -or- null if parsing failed.
	 */
	private static List parseSmsXml(String input)
	{
		List result = null;
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// SmsXmlHandler matches local names, which only a namespace-aware parser fills in
			factory.setNamespaceAware(true);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			// A parser that rejects these features is still used, with its defaults, rather than
			// failing.
			try
			{
				// the SMS feed needs no external entities
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			}
			catch (SAXException ex)
			{
			}
			SmsXmlHandler handler = new SmsXmlHandler();

			reader.setContentHandler(handler);

			// Any failure here, including a null input, leaves result null.
			reader.parse(new InputSource(new ByteArrayInputStream(input.getBytes("UTF-8"))));

			result = handler.getMessages();
		}
		catch (Exception ex)
		{
		}
		return result;
	}

	protected void detachSession()
	{
		session = null;
	}

	@Override
	public final void addListener(ParsedValueListener listener)
	{
		// Listeners are kept in insertion order. A listener added twice gets each callback twice.
		listeners.add(listener);
	}

	protected void dispatchCommand(StatusLine message)
	{
		// COMMAND_UNKNOWN and any unmatched code fall through with no action.
		switch (message.getCode())
		{
		case COMMAND_ACCOUNT_STATE:

			// listeners get no callback for this value
			for (Iterator it = listeners.iterator(); it.hasNext(); )
				it.next();
			break;

		case COMMAND_LAST_CALL_COST:

			// listeners get no callback for this value
			for (Iterator it = listeners.iterator(); it.hasNext(); )
				it.next();
			break;

		case COMMAND_RATE:

			// Parsed once, so every listener receives the same object.
			ThreePartValue value = ThreePartValue.parse(message.getText());
			for (Iterator it = listeners.iterator(); it.hasNext(); )
			{
				ParsedValueListener listener = (ParsedValueListener)it.next();
				listener.onValueParsed(value);
			}
			break;

		case COMMAND_VOICEMAIL_MESSAGES:

			Log.info("SIPLINK_COMMAND + voicemail messages NOT IMPLEMENTED!");
			break;

		case COMMAND_SMS_MESSAGES:

			List messages = parseSmsXml(message.getText());
			// Null means the XML could not be parsed, so nothing is logged.
			if (messages != null)
			{
				// Needs a session set through attachSession whose message filter is an
				// AbstractMessageHandler.
				AbstractMessageHandler messageHandler = (AbstractMessageHandler) session.getMessageFilter();
				for (Iterator i = messages.iterator(); i.hasNext();)
				{
					SmsMessage sms = (SmsMessage) i.next();
					messageHandler.receiveMessage(new IncomingMessage(sms.fromNumber, sms.smsText, sms.deliveryTime));
				}
			}
			break;
		}
	}

	protected void attachSession(SipSession session)
	{
		this.session = session;
	}

	/**
	 * A command reply: its status line goes to the listeners or the call log.
	 */
	@Override
	public void setValue(String value)
	{
		dispatchCommand(parseCommand(value));
	}

	@Override
	public final void checkRate(String number)
	{
		sendCommand(String.format("SIPLINK_COMMAND : Check rate : %s", number));
	}

	public final void requestSmsMessages()
	{
		sendCommand("SIPLINK_COMMAND : Get SMS messages");
	}

	@Override
	public final void removeListener(ParsedValueListener listener)
	{
		// Removes only the first occurrence of a listener added more than once.
		listeners.remove(listener);
	}

	public final void requestVoicemailMessages()
	{
		sendCommand("SIPLINK_COMMAND : Get VoiceMail messages");
	}

	protected abstract void sendCommand(String command);
}

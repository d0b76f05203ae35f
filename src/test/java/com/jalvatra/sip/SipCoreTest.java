/*
 * Parsing helpers are tested directly. The tests that need a session first start SIP through
 * VippieApplication and call settle before checking state. The SMS test passes the server's reply
 * through network, and the call test drives the app's own call manager end to end.
 */
package com.jalvatra.sip;

import static org.junit.Assert.*;

import com.jalvatra.messages.ChatMessage;

import java.util.ArrayList;
import java.util.List;

import net.valmebex.AppTestCase;
import net.valmebex.VippieApplication;

import org.junit.Test;

/** Rules of the SIP core, reached through the app's own session where they need one. */
public class SipCoreTest extends AppTestCase {
	@Test
	public void commandLinesGiveTheirTypeAndBody() {
		// A line without a colon cannot be split and gives COMMAND_UNKNOWN.
		assertEquals(SipLinkClient.COMMAND_UNKNOWN, SipLinkClient.parseCommand("no colon").getCode());
		// Only the field after the type is the body: "USA;0.020;500" is kept, and the trailing " :
		// dropped" is not.
		StatusLine rate = SipLinkClient.parseCommand("SIPLINK_COMMAND : RATE : USA;0.020;500 : dropped");
		assertEquals(SipLinkClient.COMMAND_RATE, rate.getCode());
		assertEquals("USA;0.020;500", rate.getText());
	}

	@Test
	public void threePartValueNeedsExactlyThreeParts() {
		// Leading spaces and the trailing CRLF are trimmed, giving "USA" and "500".
		ThreePartValue value = ThreePartValue.parse(" USA;0.020;500\r\n");
		assertEquals("USA", value.first);
		assertEquals("500", value.third);
		// Two parts, an empty third part or null input give a value whose fields are null, not a
		// null value.
		assertNull(ThreePartValue.parse("USA;0.020").first);
		assertNull(ThreePartValue.parse("USA;0.020;").first);
		assertNull(ThreePartValue.parse(null).second);
	}

	@Test
	public void indentedSmsListFromTheServerKeepsEachFieldWhole() throws Exception {
		VippieApplication.startSip();
		settle();
		// Indented XML with an escaped ampersand: each field must stay whole and "&amp;" must come
		// back as "&".
		network(l -> l.a("sip:jalvatra@sip.example", "SIPLINK_COMMAND : SMS messages : <sms_messages>\n <sms_message>\n"
				+ "  <from_number>sip:200@sip.example</from_number>\n  <to_number>100</to_number>\n"
				+ "  <delivery_time>12/15/2026 10:40:29 PM</delivery_time>\n"
				+ "  <sms_text>Fish &amp; chips</sms_text>\n </sms_message>\n</sms_messages>", "1"));
		ChatMessage message = (ChatMessage) VippieApplication.getMessageService().getMessages(0, "200").get(0);
		assertEquals("Fish & chips", message.getText());
	}

	@Test
	public void messageWaitingIndicatorTellsListenersOfNewCounts() {
		MessageWaitingIndicator mwi = new MessageWaitingIndicator();
		final List<String> events = new ArrayList<>();
		mwi.addListener(new MailboxListener() {
			public void onMailboxCleared() {
				events.add("cleared");
			}

			public void onMailboxStateChanged(int newCount, int oldCount) {
				events.add(newCount + "/" + oldCount);
			}

			public void onMailboxEvent(MailboxSource source) {
				events.add("event");
			}
		});
		// The first update reports 2 new and 5 old messages; the lower-case repeat with the same
		// counts sends no event.
		mwi.update("Messages-Waiting: yes\r\nVoice-Message: 2/5 (0/0)\r\n");
		mwi.update("messages-waiting: yes\r\nvoice-message: 2/5 (0/0)");
		// With "Messages-Waiting: no", listeners get no event, neither cleared nor changed, yet
		// the new count still becomes 3.
		mwi.update("Messages-Waiting: no\r\nVoice-Message: 3/5 (0/0)");
		assertEquals("[2/5]", events.toString());
		assertEquals(3, mwi.getNewCount());
	}

	@Test
	public void sipUriParserTakesTheUserPart() {
		// extractUser drops a quoted name and angle brackets but keeps a bare "sip:" scheme, which
		// normalize removes; normalize also trims spaces and returns null for null.
		assertEquals("100", SipUriParser.extractUser("\"Bob\" <sip:100@host>"));
		assertEquals("sip:100", SipUriParser.extractUser("sip:100@host"));
		assertEquals("100", SipUriParser.normalize("sip:100@host"));
		assertEquals("100", SipUriParser.normalize(" 100 "));
		assertNull(SipUriParser.normalize(null));
	}

	@Test
	public void callManagerKeepsCallsThroughDialHoldConferenceAndHangUp() throws Exception {
		VippieApplication.startSip();
		settle();
		CallManager manager = (CallManager) VippieApplication.getSipEngine().getCallManager();

		manager.dialNumber("200", 0);
		settle();
		SipCall first = (SipCall) manager.getForegroundCall();
		assertTrue(first.isConnected());
		// A second dial puts the first call on hold and becomes the foreground call.
		manager.dialNumber("300", 0);
		settle();
		SipCall second = (SipCall) manager.getForegroundCall();
		assertEquals("300", second.getRemoteNumber());
		assertTrue(first.isHeld());
		assertEquals(2, manager.getActiveCount());

		manager.setHeld(second, true);
		assertTrue(second.isHeld());
		manager.setHeld(second, false);
		assertFalse(second.isHeld());

		// Joining makes one conference that counts as a single call, with neither member held.
		manager.joinConnectedCalls();
		settle();
		Conference conference = (Conference) manager.getForegroundCall();
		assertEquals(1, manager.getCallCount());
		assertEquals(2, conference.getCallCount());
		assertTrue(first.isInConference() && second.isInConference() && !first.isHeld());

		// Hanging up one member breaks the conference, and the remaining call becomes the plain
		// foreground call.
		manager.hangUpCall(first);
		settle();
		assertTrue(first.isEnded());
		assertSame(second, manager.getForegroundCall());
		assertEquals(1, manager.getCallCount());
		assertFalse(second.isInConference());

		manager.hangUpCall(second);
		settle();
		assertEquals(0, manager.getCallCount());
		assertNull(manager.getForegroundCall());
		// The finished call is logged under "300"; the test expects its entry type to be 1.
		assertEquals(1, VippieApplication.getCallsLogStore().getEntries("300")[0].getType());
	}
}

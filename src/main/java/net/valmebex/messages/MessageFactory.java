package net.valmebex.messages;

import com.jalvatra.messages.ChatMessage;

import java.util.Date;

public final class MessageFactory extends ChatMessage {

	protected MessageFactory(long id, int type, String address, String body, Date date, int flags) {
		super(id, type, address, body, date, flags);
	}
	
	public static ChatMessage createOutgoingMessage(int type, String address, String body, Date date) {
		// Both factories pass id -1. This one takes the given type and flags 1 (outgoing);
		// createIncomingMessage takes type 0 and flags 0.
		return new MessageFactory(-1, type, address, body, date, 1);
	}
	
	public static ChatMessage createIncomingMessage(String address, String body, Date date) {
		return new MessageFactory(-1, 0, address, body, date, 0);
	}

}

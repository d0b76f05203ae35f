package net.valmebex.messages;

/**
 * Repository for type 1 messages; the type matches that routing in MessageStoreManager.
 */
public final class XmppMessagesStore extends MessageRepository {
	@Override
	protected final String getTableName() {
		return "xmpp_messages";
	}
	
	@Override
	protected final int getType() {
		return 1;
	}
}

package net.valmebex.messages;

/**
 * Repository for type 0 messages; the type matches that routing in MessageStoreManager.
 */
public final class MessagesStore extends MessageRepository {
	@Override
	protected final String getTableName() {
		return "messages";
	}
	
	@Override
	protected final int getType() {
		return 0; 
	}
}

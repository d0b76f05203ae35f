package net.valmebex.messages;

/**
 * Repository for type 0 messages; the folder matches that routing in MessageStoreManager.
 */
public final class MessagesStore extends MessageRepository {
	@Override
	protected final String getTableName() {
		return "messages";
	}
	
	@Override
	protected final int getFolder() {
		return 0; 
	}
}

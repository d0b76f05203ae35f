package net.valmebex.messages;

/**
 * ActivityMessageLoader returns before loading finishes; results arrive later on the UI thread.
 */
public interface MessageLoader {
	
	/**
	 * Force message reload and mark messages with given address read
	 */
	void loadMessages(String address);
}

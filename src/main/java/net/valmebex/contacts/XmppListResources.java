package net.valmebex.contacts;

/**
 * Static highlight color for XMPP rows, loaded by XmppContactItem.getView while initialized is
 * false.
 */
final class XmppListResources {
	static int highlightColor;
	
	static boolean initialized;
	
	// non-instantiable
	private XmppListResources() {}
}

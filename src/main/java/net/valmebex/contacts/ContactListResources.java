/*
 * Holds the short phone-type labels and the highlight color as shared static state, loaded by
 * PhoneContactItem.getView whenever initialized is false.
 */
package net.valmebex.contacts;

final class ContactListResources {
	static String sipNumberShort;
	static String sipLoginShort;
	static String mobileShort;
	static String homeShort;
	static String workShort;
	static String otherShort;
	static int highlightColor;
	static boolean initialized;
	
	// non-instantiable
	private ContactListResources() {
		
	}
}

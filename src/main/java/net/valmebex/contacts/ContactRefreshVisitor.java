/*
 * Swaps an updated XMPP contact into each list item whose current contact equals it, and leaves
 * phone items and non-matching items untouched.
 */
package net.valmebex.contacts;

import net.valmebex.service.xmpp.XmppContact;

final class ContactRefreshVisitor implements ContactVisitor {
	private XmppContact contact;

	public ContactRefreshVisitor(XmppContact contact) {
		this.contact = contact;
	}
	
	@Override
	public final void visit(ContactItem contact) {
		if (contact instanceof XmppContactItem) {
			XmppContactItem	xmppContact = ((XmppContactItem) contact);
			if (xmppContact.getContact().equals(this.contact)) {
				xmppContact.setContact(this.contact);
			}
		}
	}
}

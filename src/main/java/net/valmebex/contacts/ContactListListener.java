package net.valmebex.contacts;

import com.jalvatra.contacts.ContactRecord;

/**
 * Adds click, group and position lookups to the action and menu callbacks.
 */
public interface ContactListListener extends ContactActionListener, ContactMenuCallbacks
{

	void onContactClick(ContactRecord contact);

	int getContactGroup(ContactRecord contact);

	int getContactPosition(ContactRecord contact);
}

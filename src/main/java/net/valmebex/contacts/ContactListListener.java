package net.valmebex.contacts;

import com.jalvatra.contacts.ContactRecord;

/**
 * Adds the action button click and the row icon lookups to the action and menu callbacks.
 */
public interface ContactListListener extends ContactActionListener, ContactMenuCallbacks
{

	void onActionClick(ContactRecord contact);

	int getActionIcon(ContactRecord contact);

	int getContactIcon(ContactRecord contact);
}

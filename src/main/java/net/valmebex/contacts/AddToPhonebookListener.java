/*
 * Handles the two-item add-to-phonebook dialog for one XMPP contact. Item 0 opens the contact
 * provider's insert screen, prefilled with the contact's name and its JID as a Jabber IM handle.
 * Item 1 passes the contact to ContactsActivity.addXmppToContacts, and any other index is ignored.
 */
package net.valmebex.contacts;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.ContactsContract;

import net.valmebex.VippieApplication;
import net.valmebex.service.xmpp.XmppContact;
import com.jalvatra.contacts.ContactProvider;

final class AddToPhonebookListener implements DialogInterface.OnClickListener {
	final XmppContact contact;
	final ContactsActivity activity;
	
	AddToPhonebookListener(ContactsActivity activity, XmppContact contact) {
		this.contact = contact;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (which) {
			case 0: {
				final ContactsActivity activity = this.activity;
				final XmppContact contact = this.contact;
				
				final Intent intent = VippieApplication.getContacts().createInsertIntent();
				final String name = contact.getDisplayName();
				final ContactProvider contacts = VippieApplication.getContacts();
				// A blank name such as "  " trims to empty and is left out, so the insert form
				// opens without a name.
				if (name != null && !name.trim().equals("")) {
					intent.putExtra(contacts.getInsertExtraKey("intent_insert_name"), name);
				}
				final String jid = contact.getJid();
				// Unlike the name, the protocol and the JID are put without any check.
				intent.putExtra(contacts.getInsertExtraKey("intent_insert_im_protocol"), ContactsContract.CommonDataKinds.Im.PROTOCOL_JABBER);
				intent.putExtra(contacts.getInsertExtraKey("intent_insert_im_handle"), jid);
				
				activity.startActivity(intent);
				break;
			}
			case 1:
				ContactsActivity.addXmppToContacts(this.activity, this.contact);
				break;
		}
	}
}

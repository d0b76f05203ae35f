/*
 * Builds the contact list on its own thread and posts it to the activity's handler as message 1,
 * carrying a ContactItem array. Phone contacts are read only when filterSelection[0] is set. In
 * PICK_PHONE_NUMBER mode they are trimmed to those that have a number. Each one is then wrapped
 * into a pooled item wired to the activity's phone listener.
 */
package net.valmebex.contacts;

import android.os.Message;

import java.util.ArrayList;
import java.util.List;

import net.valmebex.VippieApplication;
import net.valmebex.service.xmpp.XmppContact;
import com.jalvatra.contacts.ContactRecord;

final class ContactLoaderThread extends Thread {
	final ContactsActivity activity;

	ContactLoaderThread(ContactsActivity activity) {
		this.activity = activity;
	}

	private void addPhoneItems(ContactRecord[] items, List<ContactItem> dest) {
		for (int i = 0; i < items.length; ++i) {
			final ContactRecord contact = items[i];
			final ContactItem item = activity.itemPool.obtainPhoneItem(contact, activity.phoneListener);
			dest.add(item);
		}
	}

	private void addXmppItems(XmppContact[] items, List<ContactItem> dest) {
		for (int i = 0; i < items.length; ++i) {
			final XmppContact contact = items[i];
			final ContactItem item = this.activity.itemPool.obtainXmppItem(contact, activity.xmppListener);
			dest.add(item);
		}
	}

	@Override
	public final void run() {
		final ContactsActivity activity = this.activity;

		// load phone contacts
		ContactRecord[] phoneItems;
		if (activity.filterSelection[0]) {
			phoneItems = VippieApplication.getContacts().getAllContacts();
		} else {
			phoneItems = new ContactRecord[0];
		}

		switch (activity.mode) {
			case PICK_PHONE_NUMBER: {
				// keep only contacts that have at least one phone number
				int count = 0;
				for (ContactRecord item : phoneItems) {
					if (item.getFieldCount() > 0) {
						++count;
					}
				}

				ContactRecord[] withNumbers = new ContactRecord[count];
				int i = 0;
				for (ContactRecord item : phoneItems) {
					if (item.getFieldCount() > 0) {
						withNumbers[i] = item;
						++i;
					}
				}
				phoneItems = withNumbers;
				break;
			}
		}

		XmppContact[] xmppItems;
		// With an empty XMPP array, the posted list holds phone items only.
		xmppItems = new XmppContact[0];

		List<ContactItem> items = new ArrayList<ContactItem>();
		addPhoneItems(phoneItems, items);
		addXmppItems(xmppItems, items);

		// concat arrays
		ContactItem[] contacts = new ContactItem[items.size()];
		items.toArray(contacts);
		
		final Message message = activity.handler.obtainMessage(1, contacts);
		this.activity.handler.sendMessage(message);
	}
}

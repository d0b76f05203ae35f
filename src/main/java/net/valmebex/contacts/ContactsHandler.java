package net.valmebex.contacts;

import android.os.Handler;
import android.os.Message;

import net.valmebex.service.xmpp.XmppContact;

final class ContactsHandler extends Handler {
	final ContactsActivity activity;
	
	ContactsHandler(ContactsActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void handleMessage(Message message) {
		switch (message.what) {
			case 2:
				activity.loadContacts();
				break;
			case 4:
				final XmppContact xmppContact = (XmppContact)message.obj;
				// Refreshes the items for this XMPP contact, then redraws the list.
				activity.contactsList.forEachContact(new ContactRefreshVisitor(xmppContact));
				activity.contactsList.refresh();
				break;
			case 3:
				activity.contactsList.refresh();
				break;
			case 1:
				final ContactItem[] items =(ContactItem[])message.obj;
				
				// The loading message goes, the old items go back to the pool and the new ones
				// replace them. Afterwards the current search text is reapplied to the new
				// items.
				activity.contactsList.hideMessage();
				
				// return previous items to the pool
				if (activity.items != null) {
					activity.itemPool.recycle(activity.items);
				}
				
				activity.items = items;
				activity.contactsList.setContacts(items);
				activity.contactsList.filter(activity.searchText);
				break;
		}
	}
}

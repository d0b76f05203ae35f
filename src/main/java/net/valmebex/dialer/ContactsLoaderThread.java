/*
 * Builds the dialer's contact rows off the UI thread and hands them to DialerActivity's handler as
 * one SHOW_CONTACTS message. Call-log entries come first, each matched to a contact record by
 * number and tagged with its entry. They are followed by every contact that has at least one
 * field. The thread reads the activity's handler and contactActionListener but changes no activity
 * state; the handler applies the array.
 */
package net.valmebex.dialer;

import android.os.Message;

import com.jalvatra.calllog.CallLogEntry;
import com.jalvatra.contacts.ContactProvider;
import com.jalvatra.contacts.ContactRecord;

import net.valmebex.VippieApplication;
import net.valmebex.contacts.ContactItem;
import net.valmebex.contacts.PhoneContactItem;

final class ContactsLoaderThread extends Thread {

    final DialerActivity activity;

    ContactsLoaderThread(DialerActivity act) {
        activity = act;
    }

    @Override
    public final void run() {
        ContactProvider provider;
        ContactRecord[] phones;
        ContactRecord source;

        CallLogEntry[] logs;
        CallLogEntry log;
        ContactItem[] items;
        Message message;
        int position;
        int contactCount;

        provider = VippieApplication.getContacts();
        phones = provider.getAllContacts();
        logs = VippieApplication.getCallsLogStore().getEntries();

        // Counted first so the array can be sized exactly. Contacts with no fields are skipped
        // both here and in the fill loop, and the two loops must agree.
        contactCount = 0;

        if (phones != null) {
            for (ContactRecord record : phones) {
                if (record.getFieldCount() > 0)
                    contactCount++;
            }
        }

        items = null;

        int logCount = (logs != null) ? logs.length : 0;

        // With no log entries and no usable contacts, items stays null and the handler receives
        // null. For example, 3 log entries and 5 contacts with fields give an array of 8, with
        // logs at 0 to 2 and contacts at 3 to 7.
        if (logCount + contactCount > 0)
            items = new ContactItem[contactCount + logCount];

        position = 0;

        if (logs != null) {
            for (int i = 0, e = logs.length; i < e; i++) {
                log = logs[i];
                source = provider.findContact(log.getNumber(), false);

                // ContactActionListener.getContactIcon reads this tag to choose the incoming,
                // outgoing or missed icon.
                source.setTag(log);

                items[position++] = PhoneContactItem.create(source, activity.contactActionListener);
            }
        }

        if (phones != null) {
            for (ContactRecord record : phones) {
                if (record.getFieldCount() <= 0)
                    continue;

                items[position++] = PhoneContactItem.create(record,
                        activity.contactActionListener);
            }
        }

        message = activity.handler.obtainMessage(DialerHandler.SHOW_CONTACTS, items);

        activity.handler.sendMessage(message);
    }

}

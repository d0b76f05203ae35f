/*
 * Applies contact-list changes on the thread that created this handler. SHOW_CONTACTS carries the
 * array built by ContactsLoaderThread, RELOAD_CONTACTS starts a new load, and UPDATE_CONTACTS
 * refreshes the list in place. Other codes are ignored.
 */
package net.valmebex.dialer;

import android.os.Handler;
import android.os.Message;

import net.valmebex.contacts.ContactItem;

final class DialerHandler extends Handler {

    final DialerActivity activity;

    DialerHandler(DialerActivity act) {
        activity = act;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case SHOW_CONTACTS:
                // After the new array is set, the current dialpad number is applied again as the
                // filter, so digits typed during the load still take effect.
                activity.contactsList.hideMessage();
    
                ContactItem[] contacts = (ContactItem[]) msg.obj;
    
                activity.contactsList.setContacts(contacts);
                activity.contactsList.filter(activity.dialpad.getNumber());
                break;

            case RELOAD_CONTACTS:
                activity.loadContacts();
                break;

            case UPDATE_CONTACTS:
                activity.contactsList.refresh();
                break;
        }
    }

    /**
     * Message what codes; they only need to differ from each other within this handler.
     */
    public static final int SHOW_CONTACTS = 2;
    public static final int RELOAD_CONTACTS = 3;
    public static final int UPDATE_CONTACTS = 4;
}

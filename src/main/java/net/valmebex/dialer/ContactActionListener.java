/*
 * Handles what the user does with dialer contact rows: the row's action button, a tap, the
 * long-press context menu, and the choice of row and action icons. Rows built by
 * ContactsLoaderThread wrap a ContactRecord in a PhoneContactItem. The record's id decides whether
 * it counts as a saved contact, which gets details and edit, or an unsaved number, which gets add.
 * Call-log rows carry their CallLogEntry as the record's tag, and that tag picks the call-type
 * icon. Ids added in onCreateContextMenu are matched in onContextItemSelected, and any other id
 * falls back to DialerActivity's default menu handling.
 */
package net.valmebex.dialer;

import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;

import com.jalvatra.calllog.CallLogEntry;
import com.jalvatra.contacts.ContactRecord;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.contacts.ContactInfoActivity;
import net.valmebex.contacts.ContactItem;
import net.valmebex.contacts.ContactListListener;
import net.valmebex.contacts.PhoneContactItem;

public final class ContactActionListener implements ContactListListener {

    /**
     * Item ids shared by onCreateContextMenu and onContextItemSelected, so each must stay
     * distinct.
     */
    private static final int MENU_VIEW_CONTACT = 1;
    private static final int MENU_SAVE_CONTACT = 2;
    private static final int MENU_EDIT_CONTACT = 3;
    private static final int MENU_CALL = 4;
    private static final int MENU_SEND_MSG = 5;
    private static final int MENU_CHECKRATE = 6;

    final DialerActivity activity;

    ContactActionListener(DialerActivity act) {
        activity = act;
    }

    @Override
    public final void onActionClick(ContactRecord contact) {
        Intent intent;

        // An id of 0 or more opens the details screen. A negative id opens the contact editor
        // prefilled with the selected field's value, or does nothing when no field is selected.
        if (contact.getId() >= 0) {
            intent = new Intent(activity, ContactInfoActivity.class);

            intent.putExtra("EXTRA_CONTACT_ID", contact.getId());

            activity.startActivity(intent);
            return;
        }

        if (contact.getSelectedField() != null)
            activity.contactsList.openContactEditor(contact.getSelectedField().getValue());
    }

    @Override
    public final void onContactAction(ContactItem contact) {
        // The cast is unchecked, so every item handed to this listener must be a PhoneContactItem.
        activity.onContactSelected(((PhoneContactItem) contact).getContact());
    }

    @Override
    public final void onCreateContextMenu(ContactItem contact, ContextMenu menu) {
        ContactRecord record;

        record = ((PhoneContactItem) contact).getContact();

        menu.setHeaderTitle(VippieApplication.resolveDisplayName(record,
                activity.getString(R.string.contact_name_default)));

        // Ids of 0 or less get only the add entry, and positive ids get details and edit. The
        // call, message and rate entries are added in every case.
        if (record.getId() <= 0) {
            menu.add(0, MENU_SAVE_CONTACT, 0, R.string.menu_add_contact);
        } else {
            menu.add(0, MENU_VIEW_CONTACT, 0, R.string.menu_details);
            menu.add(0, MENU_EDIT_CONTACT, 0, R.string.menu_edit);
        }

        menu.add(0, MENU_CALL, 0, R.string.menu_call);
        menu.add(0, MENU_SEND_MSG, 0, R.string.menu_send_msg);
        menu.add(0, MENU_CHECKRATE, 0, R.string.menu_checkrate);
    }

    @Override
    public final boolean onContextItemSelected(ContactItem contact, int menuId, MenuItem item) {
        ContactRecord record;
        Intent intent;

        record = ((PhoneContactItem) contact).getContact();

        switch (item.getItemId()) {
            case MENU_VIEW_CONTACT:
                intent = new Intent(activity, ContactInfoActivity.class);
                intent.putExtra("EXTRA_CONTACT_ID", record.getId());
                activity.startActivity(intent);
                return true;

            case MENU_SEND_MSG:
                // Messaging goes through startCall with 2 as the last argument, while MENU_CALL
                // goes through the activity's own contact selection.
                VippieApplication.startCall(activity, record, 2);
                return true;

            case MENU_EDIT_CONTACT:
                intent = new Intent(activity, ContactInfoActivity.class);
                intent.setAction(Intent.ACTION_EDIT);
                intent.putExtra("EXTRA_CONTACT_ID", record.getId());
                activity.startActivity(intent);
                return true;

            case MENU_SAVE_CONTACT:
                activity.contactsList.openContactEditor(record.getSelectedField().getValue());
                return true;

            case MENU_CHECKRATE:
                activity.openCheckrate(record.getSelectedField().getValue());
                return true;

            case MENU_CALL:
                activity.onContactSelected(record);
                return true;

            default:
                // Ids this listener did not add are passed to the framework's handling through the
                // activity rather than back through its onMenuItemSelected.
                return activity.superOnMenuItemSelected(menuId, item);
        }
    }

    @Override
    public final int getContactIcon(ContactRecord contact) {
        Object source;

        source = contact.getTag();

        // The tag that ContactsLoaderThread sets marks call-log rows; a tag of any other kind, or
        // none, gives the plain contact icon.
        if (source instanceof CallLogEntry) {
            return getTypeIcon(((CallLogEntry) source).getType());
        }

        return R.drawable.ic_list_contact;
    }

    /**
     * The icon of a calls log type: incoming (0), outgoing (1) or missed (2).
     */
    public static int getTypeIcon(int type) {
        // Any other type value, such as 3 or -1, falls back to the plain contact icon.
        switch (type) {
            case 0:
                return R.drawable.ic_list_incoming_call;

            case 1:
                return R.drawable.ic_list_outgoing_call;

            case 2:
                return R.drawable.ic_list_missed_call;
        }

        return R.drawable.ic_list_contact;
    }

    @Override
    public final int getActionIcon(ContactRecord contact) {
        // Only negative ids get the add icon, so id 0 gets the details icon.
        if (contact.getId() < 0)
            return R.drawable.ic_list_add;

        return R.drawable.ic_list_details;
    }

}

/*
 * Reacts to taps and context-menu choices on XMPP-contact rows. In pick mode a tap returns the
 * JID, and otherwise it opens a conversation with it. Menu choices open the XMPP contact editor
 * for a result, confirm deletion, open a conversation, or offer an add-to-phonebook dialog. Every
 * item handed in is cast to XmppContactItem.
 */
package net.valmebex.contacts;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;

import net.valmebex.R;
import net.valmebex.service.xmpp.XmppContact;

final class XmppContactCallbacks implements ContactMenuCallbacks, ContactActionListener, ContactMenuHandler {
	final ContactsActivity activity;
	
	XmppContactCallbacks(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onContactAction(ContactItem item) {
		final XmppContactItem xmppItem = (XmppContactItem)item;
		this.activity.hideKeyboard();
		
        final XmppContact contact = xmppItem.getContact();
        switch (this.activity.mode) {
            case PICK_PHONE_NUMBER: {
            	// Pick mode hands back the JID through the same path a phone number takes.
            	ContactsActivity.returnPhoneNumber(activity, contact.getJid());
                break;
            }
            case NORMAL:
            default: {
                ContactsActivity.openConversation(activity, contact.getJid());
            }
        }
	}

	@Override
	public final void onCreateContextMenu(ContactItem item, ContextMenu menu) {
		XmppContactItem xmppItem = (XmppContactItem)item;
		XmppContact contact = xmppItem.getContact();
        // Send-message is offered only in NORMAL mode, while edit and delete appear in every mode.
        if (this.activity.mode == ContactMode.NORMAL) {
            menu.add(0, 5, 0, R.string.menu_send_msg);
        }
        menu.setHeaderTitle(contact.getDisplayName());
        menu.add(0, 2, 0, R.string.menu_edit);
        menu.add(0, 3, 0, R.string.menu_delete);
	}

	@Override
	public final boolean onContextItemSelected(ContactItem item, int featureId, MenuItem menuItem) {
		XmppContactItem xmppItem = (XmppContactItem)item;
		XmppContact contact = xmppItem.getContact();
		switch (menuItem.getItemId()) {
        case 2: {
            final ContactsActivity activity = this.activity;
            Intent intent = new Intent(activity, XmppContactActivity.class);
            // The same code 102 is put on the intent and used as the request code, and the contact
            // travels as the "contact" extra.
            XmppContactActivity.putRequestCode(intent, 102);
            intent.putExtra("contact", contact);
            activity.startActivityForResult(intent, 102);
            return true;
        }
        case 3:
            ContactsActivity.confirmDelete(this.activity, contact.getJid(), new DismissListener(this, contact));
            return true;
        case 5:
            ContactsActivity.openConversation(activity, contact.getJid());
            return true;
        case 6: {
            final ContactsActivity activity = this.activity;
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            builder.setTitle(R.string.menu_add_to_phonebook);
            // Index 0 creates a new phonebook entry and index 1 adds to an existing one, matching
            // the cases in AddToPhonebookListener.
            builder.setItems(new String[] {
                    activity.getResources().getString(R.string.menu_create_new_contact),
                    activity.getResources().getString(R.string.menu_choose_existing_contact) },
                    new AddToPhonebookListener(activity, contact));
            builder.create().show();
            return true;
        }
        default:
            return ContactsActivity.fallbackMenuItemSelected(activity, featureId, menuItem);
		}
	}
}

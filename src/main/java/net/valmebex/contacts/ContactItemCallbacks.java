/*
 * Reacts to taps and context-menu choices on phone-contact rows of ContactsActivity. In pick mode
 * a tap returns a number to the caller, and otherwise it starts a call. The context menu offers
 * details, edit, call, message and delete, and each choice is routed to a static helper on the
 * activity or on VippieApplication. Deletion goes through a confirmation dialog whose
 * DeleteConfirmListener calls back into deleteContact. Every item handed in is cast to
 * PhoneContactItem.
 */
package net.valmebex.contacts;

import android.view.ContextMenu;
import android.view.MenuItem;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import com.jalvatra.contacts.ContactProvider;
import com.jalvatra.contacts.ContactRecord;

final class ContactItemCallbacks implements ContactMenuCallbacks, ContactListListener {
	final ContactsActivity activity;
	
	ContactItemCallbacks(ContactsActivity activity) {
		this.activity = activity;
	}

    /* package */ static boolean deleteContact(ContactRecord contact) {
        try {
            final ContactProvider provider = VippieApplication.getContacts();
            return provider.deleteContact(contact);
        } catch (Exception exc) {
            return false;
        }
    }
    
    @Override
    public final void onActionClick(ContactRecord contact) {
    	this.activity.hideKeyboard();
        ContactsActivity.showContactInfo(activity, contact);
    }

	@Override
	public final void onContactAction(ContactItem item) {
		final PhoneContactItem phoneItem = (PhoneContactItem)item;
		this.activity.hideKeyboard();
		
        final ContactRecord contact = phoneItem.getContact();
        switch (this.activity.mode) {
            case PICK_PHONE_NUMBER: {
                final int resultMode = this.activity.getResultMode();
                final String msg = String.format("Picked contact: %s", contact.getName());
                // A contact with more than one number gets a chooser. In this mode the loader
                // keeps only contacts that have a number, so the else branch always has one to
                // return.
                if (contact.getFieldCount() > 1) {
                	ContactsActivity.showNumberChooser(this.activity, this.activity, contact);
                } else {
                	ContactsActivity.returnPhoneNumber(activity, contact.getSelectedField().getValue());
                }
                break;
            }
            case NORMAL:
            default: {
                // Any mode other than PICK_PHONE_NUMBER starts a call with 0, where the context
                // menu passes 1 for call and 2 for message.
                VippieApplication.startCall(this.activity, contact, 0);
                break;
            }
        }
	}

	@Override
	public final void onCreateContextMenu(ContactItem item, ContextMenu menu) {
		final PhoneContactItem phoneItem = (PhoneContactItem)item;
		final ContactRecord contact = phoneItem.getContact();
		menu.setHeaderTitle(VippieApplication.resolveDisplayName(contact, null));
        // All items share order 0, so they appear in the order they are added, with delete last
        // even though its ID is 3.
        menu.add(0, 1, 0, R.string.menu_details);
        menu.add(0, 2, 0, R.string.menu_edit);
        menu.add(0, 4, 0, R.string.menu_call);
        menu.add(0, 5, 0, R.string.menu_send_msg);
        menu.add(0, 3, 0, R.string.menu_delete);
	}

	@Override
	public final boolean onContextItemSelected(ContactItem item, int featureId, MenuItem menuItem) {
		final PhoneContactItem phoneItem = (PhoneContactItem)item;
		final ContactRecord contact = phoneItem.getContact();
		switch (menuItem.getItemId()) {
	    	case 3: {
	    		ContactsActivity.confirmDelete(this.activity, contact.getName(), new DeleteConfirmListener(this, contact));
	    		return true;
	    	}
	    	case 1: {
	    		ContactsActivity.showContactInfo(activity, contact);
	    		return true;
	    	}
	    	case 4: {
	    		VippieApplication.startCall(activity, contact, 1);
	    		return true;
	    	}
	    	case 5: {
	    		VippieApplication.startCall(activity, contact, 2);
	    		return true;
	    	}
	    	case 2: {
	    		activity.editContact(contact);
	    		return true;
	    	}
	    	default:
	    		// Any other ID goes to the activity's shared handler, and its result is returned.
	    		return ContactsActivity.defaultMenuItemSelected(activity, featureId, menuItem);
		}
	}

	/**
	 * Every phone contact gets the same list icon and action icon, and the contact argument is not
	 * read.
	 */
	@Override
	public final int getContactIcon(ContactRecord contact) {
		return R.drawable.ic_list_contact;
	}

	@Override
	public final int getActionIcon(ContactRecord contact) {
		return R.drawable.ic_list_details;
	}
}

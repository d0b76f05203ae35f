/*
 * Deletes the captured phone contact when the delete-confirmation dialog is clicked. It shows the
 * delete-error message in the owner's activity when deleteContact returns false, which also covers
 * a provider exception.
 */
package net.valmebex.contacts;

import android.content.DialogInterface;

import net.valmebex.R;
import com.jalvatra.contacts.ContactRecord;

final class DeleteConfirmListener implements DialogInterface.OnClickListener {
	final ContactItemCallbacks owner;
	final ContactRecord contact;

	DeleteConfirmListener(ContactItemCallbacks owner, ContactRecord contact) {
		this.owner = owner;
		this.contact = contact;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
    	final ContactRecord contact = this.contact;
    	
    	if (!ContactItemCallbacks.deleteContact(contact)) {
    		ContactsActivity.showDeleteError(this.owner.activity, R.string.contact_delete_error);
    	}
	}
}

package net.valmebex.contacts;

import android.view.View;

/**
 * Opens the contact editor for the row the adapter marks as selected.
 */
final class ContactsListClickListener implements View.OnClickListener {
	final ContactsList list;
	
	ContactsListClickListener(ContactsList list) {
		this.list = list;
	}
	
	@Override
	public final void onClick(View v) {
		ContactListAdapter adapter = list.adapter;
		// The position is read when the click happens, not taken from the clicked view.
		int index = adapter.getSelectedPosition();
		list.openContactEditor(index);
	}
}

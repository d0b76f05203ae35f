package net.valmebex.contacts;

import android.view.View;

/**
 * Opens the contact editor with the number typed into the filter.
 */
final class ContactsListClickListener implements View.OnClickListener {
	final ContactsList list;
	
	ContactsListClickListener(ContactsList list) {
		this.list = list;
	}
	
	@Override
	public final void onClick(View v) {
		ContactAdapter adapter = list.adapter;
		// The filter is read when the click happens, not taken from the clicked view.
		String filter = adapter.getFilter();
		list.openContactEditor(filter);
	}
}

/*
 * Mirrors the search field into the activity's searchText and refilters the contact list on every
 * change.
 */
package net.valmebex.contacts;

import android.text.Editable;
import android.text.TextWatcher;

final class ContactsSearchWatcher implements TextWatcher {
	final ContactsActivity activity;

	ContactsSearchWatcher(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	@Override
	public final void onTextChanged(CharSequence s, int start, int before, int count) {
		// An empty field is stored as null rather than "", and the list is then filtered with
		// null.
		if (s.length() == 0) {
			this.activity.searchText = null;
		} else {
			this.activity.searchText = s.toString();
		}
		this.activity.contactsList.filter(this.activity.searchText);
	}

	@Override
	public final void afterTextChanged(Editable s) {}
}

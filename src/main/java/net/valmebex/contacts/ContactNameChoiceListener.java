package net.valmebex.contacts;

import android.content.DialogInterface;

/**
 * Calls the number the user picked from a contact's list of numbers.
 */
final class ContactNameChoiceListener implements DialogInterface.OnClickListener {
	final ContactNumberLists names;
	final ContactsActivity activity;

	ContactNameChoiceListener(ContactsActivity activity, ContactNumberLists names) {
		this.names = names;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which must follow the same order as getNumbers(), since it is used directly as the array
		// index.
		final String phoneNumber = names.getNumbers()[which];
		ContactsActivity.returnPhoneNumber(activity, phoneNumber);
		dialog.dismiss();
	}
}

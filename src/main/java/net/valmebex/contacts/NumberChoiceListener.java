/*
 * Dialog click handler that maps the clicked row to a number and hands it to
 * ContactsActivity.returnPhoneNumber.
 */
package net.valmebex.contacts;

import android.content.DialogInterface;

/**
 * Returns the number the user picked from a contact's list of numbers to the activity's caller.
 */
final class NumberChoiceListener implements DialogInterface.OnClickListener {
	final ContactNumberLists numbers;
	final ContactsActivity activity;

	NumberChoiceListener(ContactsActivity activity, ContactNumberLists numbers) {
		this.numbers = numbers;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// which must follow the same order as getNumbers(), since it is used directly as the array
		// index.
		final String phoneNumber = numbers.getNumbers()[which];
		ContactsActivity.returnPhoneNumber(activity, phoneNumber);
		// The dialog is dismissed only after returnPhoneNumber has run.
		dialog.dismiss();
	}
}

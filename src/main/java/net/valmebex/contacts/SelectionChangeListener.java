/*
 * Writes each checkbox toggle of a multi-choice dialog into the given array at the clicked index,
 * so the array needs one slot per item.
 */
package net.valmebex.contacts;

import android.content.DialogInterface;

final class SelectionChangeListener implements DialogInterface.OnMultiChoiceClickListener {
	final boolean[] checked;
	final ContactsActivity activity;

	SelectionChangeListener(ContactsActivity activity, boolean[] checked) {
		this.checked = checked;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		checked[which] = isChecked;
	}
}

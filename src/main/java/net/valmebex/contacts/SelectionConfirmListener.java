/*
 * On confirm, makes the checked array itself the activity's filterSelection, whose index 0 gates
 * phone contacts in the loader, then sends message 2 to the handler.
 */
package net.valmebex.contacts;

import android.content.DialogInterface;

final class SelectionConfirmListener implements DialogInterface.OnClickListener {
	final boolean[] checked;
	final ContactsActivity activity;

	SelectionConfirmListener(ContactsActivity activity, boolean[] checked) {
		this.checked = checked;
		this.activity = activity;
	}

	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		activity.filterSelection = checked;
		activity.handler.sendEmptyMessage(2);
	}
}

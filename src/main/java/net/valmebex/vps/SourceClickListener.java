/*
 * Opens the contacts screen in phone-number pick mode for CallbackActivity; the picked number
 * comes back through the activity's onActivityResult with request code 1.
 */
package net.valmebex.vps;

import android.content.Intent;
import android.view.View;

import net.valmebex.contacts.ContactMode;
import net.valmebex.contacts.ContactsActivity;

final class SourceClickListener implements View.OnClickListener {

	final CallbackActivity activity;

	SourceClickListener(CallbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		final Intent intent = new Intent(activity, ContactsActivity.class);
		ContactsActivity.applyMode(ContactMode.PICK_PHONE_NUMBER, intent);
		activity.startActivityForResult(intent, 1);
	}
}

/*
 * Forwards a click on a phone contact row's action button to the owning item's listener, passing
 * that item's current contact.
 */
package net.valmebex.contacts;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
	
	final PhoneContactItem owner;
	
	ActionClickListener(PhoneContactItem owner) {
		this.owner = owner;
	}

	@Override
	public final void onClick(View v) {
		owner.listener.onActionClick(owner.contact);
	}
}

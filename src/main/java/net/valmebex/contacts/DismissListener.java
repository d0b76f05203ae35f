/*
 * Carries an XMPP contact and its owning XmppContactCallbacks into the delete-confirmation dialog
 * opened from the XMPP context menu.
 */
package net.valmebex.contacts;

import android.content.DialogInterface;

import net.valmebex.service.xmpp.XmppContact;

final class DismissListener implements DialogInterface.OnClickListener {
	final XmppContact contact;
	final XmppContactCallbacks owner;
	
	DismissListener(XmppContactCallbacks owner, XmppContact contact) {
		this.owner = owner;
		this.contact = contact;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
	}
}

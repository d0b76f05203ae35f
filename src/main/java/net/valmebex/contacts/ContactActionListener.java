/*
 * Callback that receives the contact item an action was taken on.
 */
package net.valmebex.contacts;

public interface ContactActionListener
{

	void onContactAction(ContactItem ci);
}

/*
 * Holds the cached contact array, an id-to-contact map and a loaded flag.
 */
package net.valmebex.contacts;

import com.jalvatra.contacts.ContactRecord;

import java.util.Map;

public final class ContactsCache
{
	public Map byId;
	public boolean loaded;
	public ContactRecord[] contacts;

	protected ContactsCache()
	{
		this.loaded = false;
	}
}

/*
 * Clears the repository cache and notifies its listeners whenever the watched provider URI reports
 * a change.
 */
package net.valmebex.contacts;

import android.database.ContentObserver;

final class ContactsObserver extends ContentObserver
{
	final ContactsRepository repository;

	public ContactsObserver(ContactsRepository repository)
	{
		super(null);
		this.repository = repository;
	}

	@Override
	public final void onChange(boolean selfChange)
	{
		super.onChange(selfChange);
		// The cache is cleared first, so listeners that reload during the notification read fresh
		// provider data.
		this.repository.invalidateCache();
		this.repository.notifyListeners();
	}
}

/*
 * Serves contacts from the platform provider, merged with a local SQLite table named contacts that
 * stores a SIP login and SIP number for each lookup key. The provider implementation is chosen by
 * SDK level. One shared instance keeps a lazily filled cache: ensureCached loads all provider
 * contacts through the subclass, then copies each local row onto its cached contact.
 * invalidateCache empties the cache when the observer sees a provider change or saveContact writes
 * the table. findContact searches the local table before the provider, and listeners are notified
 * after each change.
 */
package net.valmebex.contacts;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.Uri;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import net.valmebex.DatabaseProvider;
import net.valmebex.VippieApplication;
import net.valmebex.util.AppVersion;
import com.jalvatra.contacts.ContactProvider;
import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.contacts.Refreshable;

public abstract class ContactsRepository implements ContactProvider
{
	/**
	 * Created once by getInstance and shared by all callers.
	 */
	private static ContactsRepository					instance;
	protected ContentResolver							resolver;
	private ContactsObserver							observer;
	/**
	 * Filled by ensureCached and cleared by invalidateCache, both synchronized on this instance.
	 */
	private ContactsCache								cache		= new ContactsCache();
	/**
	 * Called in the order they were added. A LinkedList keeps duplicates, so a listener added
	 * twice is called twice.
	 */
	private List<Refreshable>							listeners	= new LinkedList();
	private SQLiteDatabase			database;

	/**
	 * Column order matters: readContactRow reads index 1 as the login and index 2 as the number.
	 */
	private static final String[]	PROJECTION	= { "key", "sip_login", "sip_number" };

	@Override
	public final Intent createInsertIntent()
	{
		return new Intent("android.intent.action.INSERT", this.getContentUri());
	}

	@Override
	public final Intent createViewIntent(ContactRecord c)
	{
		// Appends the contact id to the content URI; for example, id 42 gives the content URI
		// followed by /42.
		Uri u = ContentUris.withAppendedId(this.getContentUri(), c.getId());
		return new Intent("android.intent.action.VIEW", u);
	}

	@Override
	public final Intent createEditIntent(ContactRecord c)
	{
		Uri u = ContentUris.withAppendedId(this.getContentUri(), c.getId());
		return new Intent("android.intent.action.EDIT", u);
	}

	@Override
	public final Intent createPickIntent()
	{
		return new Intent("android.intent.action.PICK", this.getContentUri());
	}

	public abstract long getLastId();

	private static boolean isEmpty(String s)
	{
		return s == null || s.length() == 0;
	}

	// Copies the SIP data of a local row into the contact; rows whose contact no longer exists are removed
	private ContactRecord readContactRow(Cursor c, String key, long id, ContactRecord item)
	{
		// A negative id means the lookup key no longer resolves, so the local row is removed. A
		// valid id with a null item copies nothing.
		if(id >= 0L)
		{
			if(item != null)
			{
				String login = c.getString(1);
				String number = c.getString(2);
				// Empty values never overwrite a field. The login goes to the secondary field and
				// the number to the primary field.
				if(!isEmpty(login))
				{
					item.setSecondaryField(login);
				}

				if(!isEmpty(number))
				{
					item.setPrimaryField(number);
				}
			}
		} else
		{
			this.deleteByKey(key);
		}

		return item;
	}

	private void deleteByKey(String key)
	{
		this.database.delete("contacts", "key LIKE ?", new String[] { key });
	}

	private synchronized void ensureCached()
	{
		// Provider contacts are loaded first so that byId exists before local rows are merged into
		// it.
		if(!this.cache.loaded)
		{
			long t1 = System.currentTimeMillis();
			this.loadAllContacts(this.cache);
			Cursor c = this.database.query(true, "contacts", PROJECTION, null,
					null, null, null, null, null);

			while(c.moveToNext())
			{
				String key = c.getString(0);
				// A row whose key no longer resolves maps to -1, finds no cached contact and is
				// deleted inside readContactRow.
				long id = this.getIdByLookupKey(key);
				this.readContactRow(c, key, id, (ContactRecord) this.cache.byId.get(Long.valueOf(id)));
			}

			c.close();
			// loaded is set only after both passes. If an exception is thrown earlier, the flag
			// stays false and the next call reloads from scratch.
			this.cache.loaded = true;
			long t2 = System.currentTimeMillis();
			String message = "ContactsRepository: Caching contacts took: " + (t2 - t1) + "ms";
		}

	}

	public static ContactsRepository getInstance()
	{
		// Locking on the class keeps two threads from creating two instances.
		synchronized(ContactsRepository.class)
		{
			if(instance == null)
			{
				// ContactsContract exists from API level 5 onward; older devices use the
				// People-based provider.
				if(AppVersion.getSdkVersion() >= 5)
				{
					instance = new ContactsContractRepository();
				} else
				{
					instance = new LegacyContactsRepository();
				}
			}
		}

		return instance;
	}

	protected abstract void loadAllContacts(ContactsCache cache);

	protected abstract ContactRecord loadContact(long id, ContactRecord defaultContact);

	protected abstract long getIdByLookupKey(String lookupKey);

	protected abstract Uri getContentUri();

	protected abstract String getLookupKey(long contactId);

	protected abstract String getLookupKeyByNumber(String number);

	protected ContactsRepository()
	{
		// Setup runs only while no instance exists. getContentUri is called before the subclass
		// body runs, which works because both subclasses return a constant.
		if(instance == null)
		{
			this.resolver = VippieApplication.getResolver();
			this.observer = new ContactsObserver(this);
			// Passing true also reports changes to URIs below the content URI, such as single
			// contacts.
			this.resolver.registerContentObserver(this.getContentUri(), true, this.observer);
			this.database = DatabaseProvider.getDatabase();
			this.invalidateCache();
		}

	}

	@Override
	public final ContactRecord[] getAllContacts()
	{
		// Returns the cache's own array. Between an invalidation and the next load, that is the
		// empty array set by invalidateCache.
		this.ensureCached();
		return this.cache.contacts;
	}

	@Override
	public final ContactRecord getContact(long id, boolean useCache)
	{
		ContactRecord contact = null;
		// The cache is consulted only when loaded. On a miss, or without the cache, the contact is
		// loaded from the provider and its local row is merged in.
		if(useCache && this.cache.loaded)
		{
			contact = (ContactRecord) this.cache.byId.get(id);
		}

		if(contact == null && id >= 0L)
		{
			String key = this.getLookupKey(id);
			// Passing null as the default makes the result null when the provider has no such
			// contact. readContactRow then copies nothing.
			contact = this.loadContact(id, contact);
			Cursor c = this.database.query(true, "contacts", PROJECTION,
					"key LIKE ?", new String[] { key }, null, null, null, null);
			if(c.moveToFirst())
			{
				this.readContactRow(c, key, id < 0L ? this.getIdByLookupKey(key) : id, contact);
			}

			c.close();
		}

		return contact;
	}

	@Override
	public final ContactRecord findContact(String sipLoginOrPhoneNumber, boolean useCache)
	{
		// Matches the SIP login, the SIP number, or the SIP number with a leading plus. For
		// example, input 4912345 also matches a stored +4912345.
		Cursor c = this.database
				.query(true, "contacts", new String[] { "key" },
						"sip_login LIKE ? OR sip_number LIKE ? OR sip_number LIKE ?", new String[] {
								sipLoginOrPhoneNumber, sipLoginOrPhoneNumber,
								"+" + sipLoginOrPhoneNumber }, null, null, null, null);
		String lookupKey = null;
		if(c.moveToFirst())
		{
			lookupKey = c.getString(0);
		}

		c.close();
		if(lookupKey == null)
		{
			// The provider's phone lookup is tried only when no local row matched.
			lookupKey = this.getLookupKeyByNumber(sipLoginOrPhoneNumber);
		}

		ContactRecord result = null;
		if(lookupKey != null)
		{
			long id = this.getIdByLookupKey(lookupKey);
			result = (LocalContact) this.getContact(id, useCache);
		}

		if(result == null)
		{
			// The result is never null: an unknown caller becomes a nameless contact holding the
			// input as its only number, with type -1.
			result = new LocalContact();
			LocalContact.addNumber((LocalContact) result, sipLoginOrPhoneNumber, -1);
		}

		return result;
	}

	@Override
	public final ContactRecord getLatestContact()
	{
		// An empty provider yields -1, which getContact does not load from the provider.
		long lastId = this.getLastId();
		return this.getContact(lastId, true);
	}

	public final void invalidateCache()
	{
		synchronized(this)
		{
			this.cache.loaded = false;
			// getContact reads byId only when loaded is true, so clearing it here never reaches
			// that lookup.
			this.cache.byId = null;
			this.cache.contacts = new ContactRecord[0];
		}
	}

	@Override
	public final void saveContact(ContactRecord contact)
	{
		String key = this.getLookupKey(contact.getId());
		Cursor c = this.database.query(true, "contacts",
				new String[] { "key" }, "key LIKE ?", new String[] { key }, null, null, null, null);
		boolean exists = c.moveToFirst();
		c.close();
		String number = null;
		String login = null;
		boolean changed = false;
		number = contact.getPrimaryField();
		login = contact.getSecondaryField();
		// If both fields are empty, an existing row is deleted. If there is no row, nothing
		// changes and no one is notified.
		if(isEmpty(number) && isEmpty(login))
		{
			if(exists)
			{
				this.deleteByKey(key);
				changed = true;
			}
		} else if(exists)
		{
			ContentValues cv = new ContentValues();
			// Only non-null fields are written. An empty string is stored as is, as long as the
			// other field is non-empty.
			if(number != null)
			{
				cv.put("sip_number", number);
			}

			if(login != null)
			{
				cv.put("sip_login", login);
			}

			this.database.update("contacts", cv, "key LIKE ?", new String[] { key });
			changed = true;
		} else
		{
			ContentValues cv = new ContentValues();
			cv.put("key", key);
			if(number != null)
			{
				cv.put("sip_number", number);
			}

			if(login != null)
			{
				cv.put("sip_login", login);
			}

			this.database.insert("contacts", null, cv);
			changed = true;
		}

		if(changed)
		{
			// Writes to the local table bypass the content resolver, so the observer never sees
			// them. The cache is therefore invalidated and listeners notified here.
			this.invalidateCache();
			this.notifyListeners();
		}

	}

	@Override
	public abstract Bitmap loadPhoto(ContactRecord contact);

	@Override
	public final void addListener(Refreshable listener)
	{
		this.listeners.add(listener);
	}

	@Override
	public final void removeListener(Refreshable listener)
	{
		this.listeners.remove(listener);
	}

	protected final void notifyListeners()
	{
		// Listeners are called one after another on the caller's thread.
		Iterator i = this.listeners.iterator();

		while(i.hasNext())
		{
			Refreshable refreshable = (Refreshable) i.next();
			refreshable.onContactsChanged();
		}

	}
}

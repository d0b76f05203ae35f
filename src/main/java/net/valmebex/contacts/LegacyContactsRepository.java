/*
 * Reads contacts from the legacy People provider for devices older than API level 5. A contact's
 * lookup key is simply its person id written in decimal. People without a name are left out of
 * both the bulk load and single-contact loads. Phone numbers and Jabber handles are attached
 * through the cache's id map, as in the ContactsContract repository.
 */
package net.valmebex.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Contacts;

import java.util.HashMap;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import com.jalvatra.contacts.ContactRecord;

public final class LegacyContactsRepository extends ContactsRepository
{
	LegacyContactsRepository()
	{
	}

	// Maps the provider's phone type to the local number type
	private static int mapPhoneType(int legacyProviderType)
	{
		// Uses the same local codes as the ContactsContract version. Unlisted types give -1.
		int localType = -1;
		switch(legacyProviderType)
		{
			case Contacts.Phones.TYPE_HOME:
				localType = 2;
				break;
			case Contacts.Phones.TYPE_MOBILE:
				localType = 3;
				break;
			case Contacts.Phones.TYPE_WORK:
				localType = 4;
		}

		return localType;
	}

	@Override
	public final String getInsertExtraKey(String key)
	{
		String result = null;
		// Produces the same extra names as the ContactsContract repository, and throws for unknown
		// or null keys.
		if("intent_insert_name".equals(key))
		{
			result = "name";
		} else if("intent_insert_im_protocol".equals(key))
		{
			result = "im_protocol";
		} else
		{
			if(!"intent_insert_im_handle".equals(key))
			{
				throw new IllegalArgumentException();
			}

			result = "im_handle";
		}

		return result;
	}

	@Override
	protected final String getLookupKey(long contactId)
	{
		// For example, id 42 becomes "42", which getIdByLookupKey parses back to 42.
		return String.valueOf(contactId);
	}

	@Override
	public final long getLastId()
	{
		// Takes the last row in the provider's order; -1 when there are no people.
		Cursor c = this.resolver.query(Contacts.People.CONTENT_URI, new String[] { "_id" }, null,
				null, null);
		long id = -1L;
		if(c.moveToLast())
		{
			id = c.getLong(0);
		}

		c.close();
		return id;
	}

	private void loadInstantMessaging(ContactsCache cache)
	{
		Cursor cur = null;

		loading:
		{
			try
			{
				LocalContact lastContact = null;
				long messengerContactId = 0L;
				String encodedHandle = null;
				// Matches rows whose aux_data holds the encoded predefined Jabber protocol.
				String[] whereArgs = new String[] { "%pre:" + Contacts.ContactMethods.PROTOCOL_JABBER + "%" };
				cur = super.resolver.query(Contacts.ContactMethods.CONTENT_URI, new String[] {
						"person", "data" }, "aux_data LIKE ?", whereArgs, null);

				while(true)
				{
					if(cur.moveToNext())
					{
						messengerContactId = cur.getLong(cur.getColumnIndex("person"));
						if(lastContact == null || lastContact.getId() != messengerContactId)
						{
							lastContact = (LocalContact) cache.byId.get(messengerContactId);
						}

						if(lastContact == null)
						{
							continue;
						}

						encodedHandle = cur.getString(cur.getColumnIndex("data"));
						// Every handle gets local type 0, the same code the ContactsContract
						// version gives Jabber.
						LocalContact.addImHandle(lastContact, encodedHandle, 0);
						continue;
					}
					break loading;
				}
			} catch(Exception e)
			{
				// Any failure ends IM loading quietly. Handles already added stay, and the cursor
				// is closed in finally.
				break loading;
			} finally
			{
				if(cur != null)
				{
					cur.close();
				}

			}

		}
	}

	@Override
	protected final void loadAllContacts(ContactsCache cache)
	{
		Uri uri = Contacts.People.CONTENT_URI;
		String[] projection = new String[] { "_id", "name" };
		Cursor contactsCursor = super.resolver.query(uri, projection, null, null, "name asc");
		// Sized by the full cursor count, even though nameless people are skipped below.
		cache.byId = new HashMap(contactsCursor.getCount());
		ContactRecord[] tempContacts = new ContactRecord[contactsCursor.getCount()];
		int contactsCount = 0;

		// people without a name are skipped
		while(contactsCursor.moveToNext())
		{
			long id = contactsCursor.getLong(0);
			String displayName = contactsCursor.getString(1);
			if(displayName != null)
			{
				LocalContact contact = new LocalContact();
				contact.setContactId(id);
				contact.setDisplayName(displayName);
				tempContacts[contactsCount++] = contact;
				cache.byId.put(contact.getId(), contact);
			}
		}

		// When nobody was skipped, the array is used directly; otherwise it is trimmed. For
		// example, 5 rows with 2 nameless people give a 3-element copy.
		if(contactsCount == contactsCursor.getCount())
		{
			cache.contacts = tempContacts;
		} else
		{
			cache.contacts = new ContactRecord[contactsCount];
			System.arraycopy(tempContacts, 0, cache.contacts, 0, contactsCount);
		}

		contactsCursor.close();
		Uri phonesUri = Contacts.Phones.CONTENT_URI;
		projection = new String[] { "person", "number", "type" };
		// Sorting by person lets consecutive rows share one map lookup. Every number is kept,
		// including several of the same type.
		String sortOrder = "person";
		Cursor iterPhones = super.resolver.query(phonesUri, projection, null, null, sortOrder);
		LocalContact iterContact = null;

		while(iterPhones.moveToNext())
		{
			long refId = iterPhones.getLong(0);
			if(iterContact == null || iterContact.getId() != refId)
			{
				// Phones of skipped nameless people find no map entry and are dropped.
				iterContact = (LocalContact) cache.byId.get(refId);
			}

			if(iterContact != null)
			{
				LocalContact.addNumber(iterContact, iterPhones.getString(1),
						mapPhoneType(iterPhones.getInt(2)));
			}
		}

		iterPhones.close();
		this.loadInstantMessaging(cache);
	}

	@Override
	protected final ContactRecord loadContact(long id, ContactRecord defaultContact)
	{
		Uri contactUri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, id);
		Cursor c = super.resolver.query(contactUri, new String[] { "name" }, null, null, null);
		String name = null;
		ContactRecord contact = defaultContact;
		if(c.moveToFirst())
		{
			name = c.getString(0);
			// A nameless person returns the default, matching the bulk load's skip.
			if(name != null)
			{
				contact = new LocalContact();
				((LocalContact) contact).setContactId(id);
				((LocalContact) contact).setDisplayName(name);

				Cursor phonesCursor;
				phonesCursor = VippieApplication.getResolver().query(Contacts.Phones.CONTENT_URI,
						new String[] { "number", "type" }, "person = " + id, null, "type");

				while(phonesCursor.moveToNext())
				{
					LocalContact
							.addNumber((LocalContact) contact, phonesCursor.getString(0),
									mapPhoneType(phonesCursor.getInt(1)));
				}

				phonesCursor.close();
			}
		}

		c.close();
		return contact;
	}

	@Override
	protected final long getIdByLookupKey(String lookupKey)
	{
		// Parses the decimal id. A non-numeric or null key throws NumberFormatException.
		return Long.valueOf(lookupKey).longValue();
	}

	@Override
	public final Bitmap loadPhoto(ContactRecord contact)
	{
		Uri uri = ContentUris.withAppendedId(Contacts.People.CONTENT_URI, contact.getId());
		// When the person has no photo, the unknown-caller drawable, passed as the placeholder
		// resource, is decoded instead.
		return Contacts.People.loadContactPhoto(VippieApplication.getContext(), uri,
				R.drawable.calling_unknown_image, null);
	}

	@Override
	protected final String getLookupKeyByNumber(String number)
	{
		String lookupKey = null;
		// The number is URI-encoded for the phone filter. The first matching person id becomes the
		// lookup key.
		Uri uri = Uri.withAppendedPath(Contacts.Phones.CONTENT_FILTER_URL, Uri.encode(number));
		Cursor c = super.resolver.query(uri, new String[] { "person" }, null, null, null);
		if(c.moveToFirst())
		{
			lookupKey = String.valueOf(c.getLong(0));
		}

		c.close();
		return lookupKey;
	}

	@Override
	public final boolean deleteContact(ContactRecord contact)
	{
		// Removes the person row with this id. Returns true when a row was deleted.
		int rowCount = this.resolver.delete(Contacts.People.CONTENT_URI, "_id=?",
				new String[] { String.valueOf(contact.getId()) });
		String.format("Contact %s removed: %b",
				new Object[] { contact.getName(), Boolean.valueOf(rowCount > 0) });
		return rowCount > 0;
	}

	@Override
	public final Uri getContentUri()
	{
		// This URI anchors the base class's intents and the observer registration.
		return Contacts.People.CONTENT_URI;
	}

}

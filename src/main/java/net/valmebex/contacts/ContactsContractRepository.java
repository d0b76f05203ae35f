/*
 * Reads contacts from the ContactsContract provider on behalf of the shared repository.
 * loadAllContacts fills the cache with every aggregated contact sorted by display name. It then
 * attaches phone numbers and Jabber IM handles, finding each contact through the cache's id map.
 * Loading a single contact, resolving lookup keys or phone numbers, loading a photo and deleting a
 * contact each run their own provider call. None of these touch the cache.
 */
package net.valmebex.contacts;

import android.content.ContentUris;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;

import java.io.InputStream;
import java.util.HashMap;

import net.valmebex.VippieApplication;
import com.jalvatra.contacts.ContactRecord;

public final class ContactsContractRepository extends ContactsRepository
{
	ContactsContractRepository()
	{
	}

	// Maps the provider's phone type to the local number type
	private static int mapPhoneType(int contactsProviderType)
	{
		// Home maps to 2, mobile to 3 and work to 4; any other provider type, such as fax or
		// custom, stays -1.
		int localType = -1;
		switch(contactsProviderType)
		{
			case CommonDataKinds.Phone.TYPE_HOME:
				localType = 2;
				break;
			case CommonDataKinds.Phone.TYPE_MOBILE:
				localType = 3;
				break;
			case CommonDataKinds.Phone.TYPE_WORK:
				localType = 4;
		}

		return localType;
	}

	@Override
	public final String getInsertExtraKey(String key)
	{
		String result = null;
		// Turns an app-level insert key into the intent extra name. Any other key, null included,
		// throws IllegalArgumentException.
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
	public final long getLastId()
	{
		// The query has no sort order, so the id comes from whichever row the provider returns
		// last. The method returns -1 when there are no contacts.
		Cursor c = this.resolver.query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID }, null, null, null);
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
		Cursor cursor = null;

		loading:
		{
			try
			{
				LocalContact lastContact = null;
				long messengerContactId = 0L;
				String messengerUserName = null;
				int messengerProtocol = 0;
				// Both arguments bind to the selection's placeholders in order: the IM MIME type,
				// then the Jabber protocol code as a string.
				String[] whereArgs = new String[] { "vnd.android.cursor.item/im",
						String.valueOf(CommonDataKinds.Im.PROTOCOL_JABBER) };
				// Rows are sorted by contact_id, so consecutive rows of one contact reuse a single
				// map lookup.
				cursor = super.resolver.query(ContactsContract.Data.CONTENT_URI, new String[] {
						"contact_id", "data1", "data5" }, "mimetype = ? AND data5 = ?", whereArgs,
						"contact_id, data5");

				while(true)
				{
					if(cursor.moveToNext())
					{
						messengerContactId = cursor.getLong(0);
						if(lastContact == null || lastContact.getId() != messengerContactId)
						{
							// Rows whose contact is missing from the cache are skipped by the null
							// check below.
							lastContact = (LocalContact) cache.byId.get(messengerContactId);
						}

						if(lastContact == null)
						{
							continue;
						}

						messengerUserName = cursor.getString(1);
						messengerProtocol = cursor.getInt(2);
						int localType;
						switch(messengerProtocol)
						{
							case CommonDataKinds.Im.PROTOCOL_JABBER:
								localType = 0;
								break;
							default:
								localType = -1;
						}

						// Jabber handles get local type 0; any other protocol value is stored as
						// -1.
						LocalContact.addImHandle(lastContact, messengerUserName,
								localType);
						continue;
					}
					break loading;
				}
			} catch(Exception e)
			{
				// Any failure ends IM loading quietly. Contacts keep the handles added so far, and
				// the finally block still closes the cursor.
				break loading;
			} finally
			{
				if(cursor != null)
				{
					cursor.close();
				}

			}

		}
	}

	@Override
	protected final void loadAllContacts(ContactsCache cache)
	{
		Uri uri = Contacts.CONTENT_URI;
		String[] projection = new String[] { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY };
		Cursor contactsCursor = super.resolver.query(uri, projection, null, null, Contacts.DISPLAY_NAME + " ASC");
		// The map and array are sized by the cursor count, so every row fills one array slot in
		// display-name order.
		cache.byId = new HashMap(contactsCursor.getCount());
		cache.contacts = new ContactRecord[contactsCursor.getCount()];
		int contactIndex = 0;

		while(contactsCursor.moveToNext())
		{
			LocalContact contact = new LocalContact();
			contact.setContactId(contactsCursor.getLong(0));
			contact.setDisplayName(contactsCursor.getString(1));
			cache.contacts[contactIndex++] = contact;
			// contactId keys the map. The phone and IM passes below rely on it to find contacts by
			// the provider's contact_id.
			cache.byId.put(contact.getId(), contact);
		}

		contactsCursor.close();
		Uri phonesUri = CommonDataKinds.Phone.CONTENT_URI;
		projection = new String[] { CommonDataKinds.Phone.CONTACT_ID, CommonDataKinds.Phone.NUMBER,
				CommonDataKinds.Phone.TYPE };
		// Sorting by contact then type puts numbers of the same type next to each other, which the
		// per-type check below depends on.
		String sortOrder = "contact_id, " + CommonDataKinds.Phone.TYPE;
		Cursor phonesCursor = super.resolver.query(phonesUri, projection, null, null, sortOrder);
		long refId = -1L;
		int lastNumberType = -1;
		LocalContact iterContact = null;

		while(phonesCursor.moveToNext())
		{
			refId = phonesCursor.getLong(0);
			if(iterContact == null || iterContact.getId() != refId)
			{
				iterContact = (LocalContact) cache.byId.get(refId);
				// The type memory is reset whenever the contact changes. Without this, a new
				// contact's first number would be dropped if its type matched the previous
				// contact's last one.
				lastNumberType = -1;
			}

			// only the first number of each type is taken per contact
			if(iterContact != null)
			{
				int providerType = phonesCursor.getInt(2);
				// For example, with rows (7, home A), (7, home B), (7, mobile C), A is added as 2,
				// B is skipped and C is added as 3.
				if(lastNumberType != providerType)
				{
					LocalContact.addNumber(iterContact, phonesCursor.getString(1),
							mapPhoneType(providerType));
					lastNumberType = providerType;
				}
			}
		}

		phonesCursor.close();
		// IM handles are loaded last because they are matched through the cache.byId map filled
		// above.
		this.loadInstantMessaging(cache);
	}

	@Override
	protected final ContactRecord loadContact(long id, ContactRecord defaultContact)
	{
		Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id);
		Cursor c = super.resolver.query(contactUri, new String[] { ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER }, null, null, null);
		ContactRecord contact = defaultContact;
		// With no provider row, the defaultContact passed in is returned unchanged.
		if(c.moveToFirst())
		{
			contact = new LocalContact();
			((LocalContact) contact).setContactId(id);
			((LocalContact) contact).setDisplayName(c.getString(0));

			Cursor phonesCursor;
			// The phone query runs only when HAS_PHONE_NUMBER is non-zero. Unlike the bulk load,
			// every number is kept, even several of the same type.
			if(c.getInt(1) != 0)
			{
				phonesCursor = VippieApplication.getResolver().query(
						ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						new String[] { ContactsContract.CommonDataKinds.Phone.NUMBER,
								ContactsContract.CommonDataKinds.Phone.TYPE },
								"contact_id = " + id, null, ContactsContract.CommonDataKinds.Phone.TYPE);

				while(phonesCursor.moveToNext())
				{
					LocalContact.addNumber(
							(LocalContact) contact,
							phonesCursor.getString(0),
							mapPhoneType(phonesCursor
									.getInt(1)));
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
		Uri lookupKeyUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI,
				lookupKey);

		// Returns -1 when the lookup key no longer resolves to a contact. The repository treats
		// that as a sign to delete the local row.
		long id = -1L;
		Cursor c = super.resolver.query(lookupKeyUri, new String[] { "_id" }, null, null, null);
		if(c.moveToFirst())
		{
			id = c.getLong(0);
		}

		c.close();
		return id;
	}

	@Override
	protected final String getLookupKey(long contactId)
	{
		Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
		Cursor c = super.resolver.query(uri, new String[] { ContactsContract.Contacts.LOOKUP_KEY },
				null, null, null);

		// Null when no contact has this id.
		String lookupKey = null;
		if(c.moveToFirst())
		{
			lookupKey = c.getString(0);
		}

		c.close();
		return lookupKey;
	}

	@Override
	public final Bitmap loadPhoto(ContactRecord contact)
	{
		Bitmap result = null;
		if(contact != null)
		{
			// The photo is looked up by the contact's id appended to the contacts URI. The result
			// is null when the contact is null or has no photo.
			Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contact.getId());
			InputStream photo = ContactsContract.Contacts
					.openContactPhotoInputStream(VippieApplication
							.getResolver(), uri);
			if(photo != null)
			{
				result = BitmapFactory.decodeStream(photo);
			}
		}

		return result;
	}

	@Override
	public final String getLookupKeyByNumber(String number)
	{
		String lookupKey = null;
		// The number is URI-encoded so characters such as + and # survive as a single path
		// segment.
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
				Uri.encode(number));
		Cursor c = super.resolver.query(uri, new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY },
				null, null, null);
		// Only the first matching contact's lookup key is returned. A null cursor yields null as
		// well.
		if(c != null && c.moveToFirst())
		{
			lookupKey = c.getString(0);
		}

		if(c != null)
		{
			c.close();
		}
		return lookupKey;
	}

	@Override
	public final boolean deleteContact(ContactRecord contact)
	{
		// Deletes every raw contact grouped under this contact id. Returns true when at least one
		// row was removed.
		int rowCount = this.resolver.delete(ContactsContract.RawContacts.CONTENT_URI, "contact_id=?",
				new String[] { String.valueOf(contact.getId()) });
		String message = "Contact %s(%d) removed: %b";
		String.format(message, new Object[] { contact.getName(), Long.valueOf(contact.getId()), Boolean.valueOf(rowCount > 0) });
		return (rowCount > 0);
	}

	@Override
	public final Uri getContentUri()
	{
		// This URI anchors the view, edit, insert and pick intents and the observer registration
		// in the base class.
		return ContactsContract.Contacts.CONTENT_URI;
	}
}

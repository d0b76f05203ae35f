/*
 * Answers the contacts URIs from an in-memory SQLite database. Insert and delete keep the
 * contacts, raw_contacts and data tables in step, and notify Contacts.CONTENT_URI after every
 * change.
 */
package net.valmebex.stubs;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

/**
 * Stand-in for Android's contacts provider (authority com.android.contacts), a host the app reads
 * its phone contacts from. It keeps its own rows in an in-memory SQLite database and answers the
 * URIs the app uses: Contacts (list, /id, /lookup/key, /id/photo always empty), Data (IM rows),
 * Data /phones, PhoneLookup /filter and RawContacts delete. Contacts are added the platform's way:
 * insert a RawContact, then Data rows for it (a StructuredName row sets the display name, Phone
 * rows the numbers). Every write notifies Contacts.CONTENT_URI.
 * It is not declared in the app's manifest; a run registers it (Robolectric
 * buildContentProvider(ContactsProviderStandIn.class).create("com.android.contacts")) before the
 * app first asks for contacts.
 */
public final class ContactsProviderStandIn extends ContentProvider {

    private static final int CONTACTS = 1;
    private static final int CONTACTS_ID = 2;
    private static final int CONTACTS_LOOKUP = 3;
    private static final int CONTACTS_PHOTO = 4;
    private static final int RAW_CONTACTS = 5;
    private static final int DATA = 6;
    private static final int PHONES = 7;
    private static final int PHONE_LOOKUP = 8;

    private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        String authority = ContactsContract.AUTHORITY;
        MATCHER.addURI(authority, "contacts", CONTACTS);
        MATCHER.addURI(authority, "contacts/#", CONTACTS_ID);
        MATCHER.addURI(authority, "contacts/lookup/*", CONTACTS_LOOKUP);
        MATCHER.addURI(authority, "contacts/#/photo", CONTACTS_PHOTO);
        MATCHER.addURI(authority, "raw_contacts", RAW_CONTACTS);
        MATCHER.addURI(authority, "data", DATA);
        MATCHER.addURI(authority, "data/phones", PHONES);
        MATCHER.addURI(authority, "phone_lookup/*", PHONE_LOOKUP);
    }

    private SQLiteOpenHelper helper;

    /**
     * Tables: contacts (the aggregates), raw_contacts (one contact each), data (names, phones, IM).
     * The view contacts_view adds has_phone_number; phones holds only the phone rows. data4 keeps
     * the phone number's digits for the phone lookup.
     */
    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, null, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, display_name TEXT, lookup TEXT)");
            db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER)");
            // As on a phone, raw contact ids are not the ids of their contacts.
            db.execSQL("INSERT INTO sqlite_sequence (name, seq) VALUES ('raw_contacts', 100)");
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, raw_contact_id INTEGER, "
                    + "contact_id INTEGER, mimetype TEXT, data1 TEXT, data2 TEXT, data4 TEXT, data5 TEXT)");
            db.execSQL("CREATE VIEW contacts_view AS SELECT _id, display_name, lookup, "
                    + "EXISTS (SELECT 1 FROM data WHERE data.contact_id = contacts._id AND mimetype = '"
                    + Phone.CONTENT_ITEM_TYPE + "') AS has_phone_number FROM contacts");
            db.execSQL("CREATE VIEW phones AS SELECT * FROM data WHERE mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    @Override
    public boolean onCreate() {
        helper = new Helper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        switch (MATCHER.match(uri)) {
        case CONTACTS:
            return ContactsContract.Contacts.CONTENT_TYPE;
        case CONTACTS_ID:
        case CONTACTS_LOOKUP:
            return ContactsContract.Contacts.CONTENT_ITEM_TYPE;
        case PHONES:
            return Phone.CONTENT_TYPE;
        default:
            return null;
        }
    }

    private static String and(String selection, String condition) {
        return selection == null || selection.length() == 0 ? condition : "(" + selection + ") AND " + condition;
    }

    private static String[] plus(String[] args, String arg) {
        int count = args == null ? 0 : args.length;
        String[] result = new String[count + 1];
        if (count > 0) {
            System.arraycopy(args, 0, result, 0, count);
        }
        result[count] = arg;
        return result;
    }

    /**
     * Keeps the digits only, so "+1 (555) 123" and "1555123" are the same number.
     */
    private static String digits(String number) {
        StringBuilder result = new StringBuilder();
        for (int i = 0; number != null && i < number.length(); ++i) {
            char c = number.charAt(i);
            if (c >= '0' && c <= '9') {
                result.append(c);
            }
        }
        return result.toString();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor;
        switch (MATCHER.match(uri)) {
        case CONTACTS:
            cursor = db.query("contacts_view", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        case CONTACTS_ID:
            cursor = db.query("contacts_view", projection, and(selection, "_id = ?"),
                    plus(selectionArgs, uri.getLastPathSegment()), null, null, sortOrder);
            break;
        case CONTACTS_LOOKUP:
            cursor = db.query("contacts_view", projection, and(selection, "lookup = ?"),
                    plus(selectionArgs, uri.getLastPathSegment()), null, null, sortOrder);
            break;
        case CONTACTS_PHOTO:
            // No contact here has a photo.
            return new MatrixCursor(projection != null ? projection : new String[] { "data15" });
        case DATA:
            cursor = db.query("data", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        case PHONES:
            cursor = db.query("phones", projection, selection, selectionArgs, null, null, sortOrder);
            break;
        case PHONE_LOOKUP:
            // A number is found only when its digits are identical, so the same number written
            // with and without its country code finds different contacts. The platform provider
            // compares numbers loosely.
            cursor = db.query("contacts_view", projection,
                    and(selection, "_id IN (SELECT contact_id FROM phones WHERE data4 = ?)"),
                    plus(selectionArgs, digits(uri.getLastPathSegment())), null, null, sortOrder);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /**
     * A raw contact brings its own aggregate contact (with a lookup key); data rows join the
     * contact of their raw_contact_id.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = helper.getWritableDatabase();
        Uri result;
        switch (MATCHER.match(uri)) {
        // Every raw contact gets a contact of its own. The platform provider may instead aggregate
        // it into an existing contact with a matching name or number.
        case RAW_CONTACTS: {
            ContentValues contact = new ContentValues();
            contact.putNull("display_name");
            long contactId = db.insert("contacts", null, contact);
            ContentValues raw = new ContentValues();
            raw.put("contact_id", contactId);
            long rawId = db.insert("raw_contacts", null, raw);
            contact = new ContentValues();
            contact.put("lookup", "0r" + rawId);
            db.update("contacts", contact, "_id = ?", new String[] { String.valueOf(contactId) });
            result = ContentUris.withAppendedId(uri, rawId);
            break;
        }
        case DATA: {
            Long rawId = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
            Cursor raw = db.query("raw_contacts", new String[] { "contact_id" }, "_id = ?",
                    new String[] { String.valueOf(rawId) }, null, null, null);
            if (!raw.moveToFirst()) {
                raw.close();
                throw new IllegalArgumentException("No raw contact " + rawId);
            }
            long contactId = raw.getLong(0);
            raw.close();
            ContentValues row = new ContentValues();
            row.put("raw_contact_id", rawId);
            row.put("contact_id", contactId);
            String mimetype = values.getAsString(ContactsContract.Data.MIMETYPE);
            row.put("mimetype", mimetype);
            // Only data1, data2 and data5 of the given values are kept. The platform stores every
            // data column it is given.
            row.put("data1", values.getAsString("data1"));
            row.put("data2", values.getAsString("data2"));
            row.put("data5", values.getAsString("data5"));
            if (Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
                // data4 is overwritten with bare digits. On the platform, data4 is
                // Phone.NORMALIZED_NUMBER, which holds the number in E.164 form.
                row.put("data4", digits(values.getAsString("data1")));
            } else if (StructuredName.CONTENT_ITEM_TYPE.equals(mimetype)) {
                ContentValues contact = new ContentValues();
                contact.put("display_name", values.getAsString("data1"));
                db.update("contacts", contact, "_id = ?", new String[] { String.valueOf(contactId) });
            }
            result = ContentUris.withAppendedId(uri, db.insert("data", null, row));
            break;
        }
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return result;
    }

    /**
     * Deletes the selected raw contacts with their data; a contact left without raw contacts goes
     * too.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Only raw contacts can be deleted here. The platform provider also deletes through
        // Contacts and Data URIs.
        if (MATCHER.match(uri) != RAW_CONTACTS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        Cursor raw = db.query("raw_contacts", new String[] { "_id" }, selection, selectionArgs, null, null, null);
        int count = 0;
        // Rows are removed at once. The platform, for a caller that is not a sync adapter, only
        // marks raw contacts as deleted.
        while (raw.moveToNext()) {
            String[] id = new String[] { raw.getString(0) };
            db.delete("data", "raw_contact_id = ?", id);
            count += db.delete("raw_contacts", "_id = ?", id);
        }
        raw.close();
        if (count > 0) {
            db.delete("contacts", "_id NOT IN (SELECT contact_id FROM raw_contacts)", null);
            getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        }
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // The platform provider accepts updates; here every update throws.
        throw new UnsupportedOperationException("The app does not update contacts");
    }
}

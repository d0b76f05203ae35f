/*
 * Keeps one process-wide SQLiteOpenHelper and writable database in static fields. They are opened
 * lazily and guarded by the class lock. init and getDatabase reopen the database when it was never
 * opened or has been closed. close drops both references, so the next getDatabase creates a fresh
 * helper. onCreate makes all four tables at version 1.
 */
package net.valmebex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds the app's one SQLite database: the contacts' SIP fields, the SIP and XMPP messages, and
 * the calls log.
 */
public final class DatabaseProvider {
    private static final String DATABASE_NAME = "softphone.db";
    private static final int DATABASE_VERSION = 1;

    private static SQLiteOpenHelper helper;
    private static SQLiteDatabase database;

    private DatabaseProvider() {}

    /**
     * Opens the database, creating its tables on first use.
     */
    public static synchronized void init(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context);
        }
        // Checking isOpen as well as null means a database closed elsewhere is replaced by a
        // freshly opened one instead of being returned.
        if (database == null || !database.isOpen()) {
            database = helper.getWritableDatabase();
        }
    }

    /**
     * Returns the open database, opening it through the application context if init has not run.
     */
    public static synchronized SQLiteDatabase getDatabase() {
        // Calling init on every access spares callers from handling a closed database themselves,
        // at the cost of one isOpen check per call.
        init(VippieApplication.getContext());
        return database;
    }

    public static synchronized void close() {
        if (helper != null) {
            helper.close();
        }
        helper = null;
        database = null;
    }

    private static final class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            // A null factory makes SQLite use its default cursor factory.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE contacts (key TEXT, sip_login TEXT, sip_number TEXT)");
            // messages and xmpp_messages share the same columns. Their date column is TEXT, while
            // calls_log stores its date as INTEGER epoch milliseconds.
            db.execSQL("CREATE TABLE messages (id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, status INTEGER, date TEXT, folder INTEGER)");
            db.execSQL("CREATE TABLE xmpp_messages (id INTEGER PRIMARY KEY AUTOINCREMENT, address TEXT, body TEXT, status INTEGER, date TEXT, folder INTEGER)");
            db.execSQL("CREATE TABLE calls_log (id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER, duration INTEGER, date INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}

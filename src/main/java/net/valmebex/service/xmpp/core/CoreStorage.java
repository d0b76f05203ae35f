/*
 * Keeps an SQLite database and a SharedPreferences object handed in by the caller, in private
 * fields with no accessors.
 */
package net.valmebex.service.xmpp.core;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;

public final class CoreStorage
{
    private SQLiteDatabase database;
    private SharedPreferences preferences;

    public CoreStorage(SQLiteDatabase database, SharedPreferences preferences)
    {
        this.database = database;
        this.preferences = preferences;
    }
}

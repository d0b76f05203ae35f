/*
 * Process-wide singleton that keeps the calls log in the calls_log table through DatabaseProvider.
 * It notifies CallLogListener objects after every insert or delete. All reads go through query,
 * which sorts by date descending with id as the tie-breaker. Of two calls in the same millisecond,
 * the one inserted later therefore comes first. Dates are stored as epoch milliseconds.
 */
package net.valmebex.callslog;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvatra.calllog.CallLogEntry;
import com.jalvatra.calllog.CallLogListener;
import com.jalvatra.calllog.CallLogStore;

import net.valmebex.DatabaseProvider;

import java.util.Date;
import java.util.Vector;

/**
 * The calls log, kept in the calls_log table. Entries come back newest first, and the listeners
 * are told after every change.
 */
public final class CallsLogRepository implements CallLogStore {

	private static final String TABLE = "calls_log";
	private static final String[] columns = new String[] { "number", "type", "duration", "date" };
	private static final String ORDER = "date desc, id desc";

	private static CallsLogRepository instance;

	private final Vector listeners = new Vector();

	private CallsLogRepository() {
	}

	public static synchronized CallsLogRepository getInstance() {
		if (instance == null) {
			instance = new CallsLogRepository();
		}
		return instance;
	}

	private SQLiteDatabase getDatabase() {
		return DatabaseProvider.getDatabase();
	}

	@Override
	public void addListener(CallLogListener listener) {
		// A listener that is already present is not added again, so each listener is told at most
		// once per change.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public void removeListener(CallLogListener listener) {
		listeners.remove(listener);
	}

	private void notifyListeners() {
		// Iterating over a snapshot lets a listener add or remove listeners during its callback
		// without disturbing this loop.
		Object[] copy = listeners.toArray();
		for (int i = 0; i < copy.length; i++) {
			((CallLogListener) copy[i]).onCallLogChanged();
		}
	}

	@Override
	public void addEntry(CallLogEntry entry) {
		Date start = entry.getStartTime();
		// A null start time is stored as the insertion time, so every row has a date to sort on.
		getDatabase().execSQL("INSERT INTO " + TABLE + " (number, type, duration, date) VALUES (?, ?, ?, ?)",
				new Object[] { entry.getNumber(), entry.getType(), entry.getDuration(),
						start != null ? start.getTime() : System.currentTimeMillis() });
		notifyListeners();
	}

	@Override
	public void recordCall(String number, int type, int duration, Date startTime) {
		// Goes through addEntry, so the same null-date rule and notification apply.
		addEntry(new CallLogEntry(number, type, duration, startTime));
	}

	private CallLogEntry[] query(String where, String[] whereArgs, String limit) {
		Cursor cursor = getDatabase().query(TABLE, columns, where, whereArgs, null, null, ORDER, limit);
		// The array is sized from the cursor's count, so an empty result gives a zero-length
		// array, never null.
		CallLogEntry[] entries = new CallLogEntry[cursor.getCount()];
		for (int i = 0; cursor.moveToNext(); i++) {
			entries[i] = new CallLogEntry(cursor.getString(0), cursor.getInt(1), cursor.getInt(2),
					new Date(cursor.getLong(3)));
		}
		cursor.close();
		return entries;
	}

	@Override
	public CallLogEntry[] getEntries() {
		return query(null, null, null);
	}

	@Override
	public CallLogEntry[] getEntries(int max, String number) {
		// max becomes the SQL LIMIT text: 5 gives at most the five newest calls of that number.
		return query("number = ?", new String[] { number }, String.valueOf(max));
	}

	@Override
	public CallLogEntry[] getEntries(String number) {
		return query("number = ?", new String[] { number }, null);
	}

	/**
	 * Removes the newest max entries of the number.
	 */
	@Override
	public void removeEntries(int max, String number) {
		// The subquery orders rows the same way the reads do, so removeEntries(3, n) deletes
		// exactly the three rows that getEntries(3, n) returns.
		getDatabase().execSQL("DELETE FROM " + TABLE + " WHERE id IN (SELECT id FROM " + TABLE
				+ " WHERE number = ? ORDER BY " + ORDER + " LIMIT ?)", new Object[] { number, max });
		notifyListeners();
	}

	@Override
	public void removeEntries(String number) {
		// Only exact string matches are deleted; rows that store the same number written
		// differently remain.
		getDatabase().delete(TABLE, "number = ?", new String[] { number });
		notifyListeners();
	}
}

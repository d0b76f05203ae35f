/*
 * Reads and writes chat messages in one table of the shared database, with dates stored as
 * "yyyy-MM-dd HH:mm:ss" text. Queries map each row to a message through cursorToMessage;
 * getThreads makes one grouped query for the addresses and then one getMessagesForAddress query
 * per address.
 */
package net.valmebex.messages;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jalvatra.messages.ChatMessage;
import com.jalvatra.messages.MessageThread;

import net.valmebex.DatabaseProvider;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

/**
 * SQLite storage for one message table. Subclasses choose the table and the type given to every
 * message read from it.
 */
public abstract class MessageRepository {

	/**
	 * Order fixes the cursor indices used in cursorToMessage: 0 id, 1 address, 2 body, 3 status, 4
	 * date, 5 folder.
	 */
	private static final String[] columns = new String[] { "id", "address", "body", "status", "date", "folder" };
	private final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private SQLiteDatabase database;
	
	protected MessageRepository() {
		database = DatabaseProvider.getDatabase();
	}
	
	private ChatMessage cursorToMessage(Cursor cursor) {
		Date date = null;

		try {
			// An unparsable date leaves date null.
			date = dateFormat.parse(cursor.getString(4));
		} catch (ParseException e) {}
		
		long id = cursor.getLong(0);
		// The type comes from the subclass, not from the folder column.
		int type = getType();
		String address = cursor.getString(1);
		String body = cursor.getString(2);
		int status = cursor.getInt(3);
		cursor.getString(5);
		// The status column becomes the message flags.
		return new MessageFactory(id, type, address, body, date, status);
	}
	
	public final ChatMessage insertMessage(ChatMessage message) {
		ContentValues values = new ContentValues();
		values.put("address", message.getAddress());
		values.put("body", message.getText());
		values.put("status", message.getFlags());
		values.put("date", dateFormat.format(message.getDate()));
		// insert returns the new row id, or -1 on failure, and that value becomes the message id.
		long id = database.insert(getTableName(), null, values);
		message.setId(id);
		return message;
	}

	protected abstract String getTableName();

	public final Vector getMessagesForAddress(String address) {
		// Only this exact address, as getThreads groups them.
		String where = "address = ?";
		String[] whereArgs = new String[] { address };
		
		long before = System.currentTimeMillis();
		// Because the date text is fixed width with the largest unit first, sorting it as a string
		// gives chronological order, oldest first here.
		Cursor cursor = database.query(true, getTableName(), columns, where, whereArgs, null, null, "date asc", null);
		Vector list = new Vector(cursor.getCount());
		
		while (cursor.moveToNext())
			list.add(cursorToMessage(cursor));
		
		cursor.close();
		long after = System.currentTimeMillis();
		String line = "DbMessageRepository: fetching address = ?: " + (after - before) + "ms";
		return list;
	}

	public final void deleteMessage(long id) {
		String where = "id = ?";
		String[] whereArgs = new String[] { String.valueOf(id) };
		database.delete(getTableName(), where, whereArgs);
	}
	
	protected abstract int getType();

	/**
	 * Rewrites every stored field of the row with the message's id and returns the count of rows
	 * changed, 0 when no row has that id.
	 */
	public final int updateMessage(ChatMessage message) {
		ContentValues values = new ContentValues();
		values.put("address", message.getAddress());
		values.put("body", message.getText());
		values.put("status", message.getFlags());
		values.put("date", dateFormat.format(message.getDate()));
		String where = "id = ?";
		String[] whereArgs = new String[] { String.valueOf(message.getId()) };
		return database.update(getTableName(), values, where, whereArgs);
	}
	
	/**
	 * A null address deletes nothing.
	 */
	public final void deleteMessagesForAddress(String address) {
		if (address != null) {
			String where = "address = ?";
			String[] whereArgs = new String[] { address };
			database.delete(getTableName(), where, whereArgs);
		}
	}
	
	public final Vector getThreads() {
		long before = System.currentTimeMillis();
		// Grouping by address yields one row per address; only that row's address is read, and the
		// full thread comes from a separate getMessagesForAddress query.
		Cursor cursor = database.query(true, getTableName(), columns, null, null, "address", null, "date desc", null);
		Vector threads = new Vector(cursor.getCount());
		
		while (cursor.moveToNext()) {
			String address = cursor.getString(1);

			// Rows with a null address form no thread.
			if (address != null)
				threads.add(new MessageThread(getMessagesForAddress(address), getType()));
		}
		
		cursor.close();
		long after = System.currentTimeMillis();
		String line = "DbMessageRepository: fetching threads took: " + (after - before) + "ms";
		return threads;
	}
	
}

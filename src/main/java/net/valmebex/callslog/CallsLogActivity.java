/*
 * Shows the calls log as a two-line list built from the store's entries. The adapter is rebuilt in
 * every onResume, so calls logged while the screen was away appear on return. Nothing here
 * refreshes the list while the screen stays visible. Tapping a row passes that row's number to
 * VippieApplication.handleNumber with the code 1.
 */
package net.valmebex.callslog;

import android.app.ListActivity;
import android.content.Context;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.jalvatra.calllog.CallLogEntry;

import net.valmebex.VippieApplication;
import net.valmebex.dialer.ContactActionListener;

import java.text.DateFormat;

/**
 * Lists the calls log, newest first: name (or number) with the call type icon, then date and
 * duration. A tap calls the number.
 */
public class CallsLogActivity extends ListActivity {

	@Override
	protected void onResume() {
		super.onResume();

		setListAdapter(new EntryAdapter(this, VippieApplication.getCallsLogStore().getEntries()));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		CallLogEntry entry = (CallLogEntry) l.getItemAtPosition(position);

		VippieApplication.handleNumber(this, entry.getNumber(), 1);
	}

	private static final class EntryAdapter extends ArrayAdapter<CallLogEntry> {

		/**
		 * One formatter per adapter, using the device locale's short date and short time styles.
		 */
		private final DateFormat dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);

		EntryAdapter(Context context, CallLogEntry[] entries) {
			super(context, android.R.layout.simple_list_item_2, entries);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if (view == null) {
				// Rows are recycled: a new row is inflated only when the list has none to reuse.
				view = LayoutInflater.from(getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
			}

			CallLogEntry entry = getItem(position);
			TextView name = (TextView) view.findViewById(android.R.id.text1);
			TextView info = (TextView) view.findViewById(android.R.id.text2);

			name.setText(VippieApplication.lookupDisplayName(entry.getNumber()));
			// Puts the type icon to the left of the name; the three zeros leave the other sides
			// without a drawable.
			name.setCompoundDrawablesWithIntrinsicBounds(ContactActionListener.getTypeIcon(entry.getType()), 0, 0, 0);
			// formatElapsedTime turns seconds into minutes and seconds, so a duration of 75 shows
			// as 1:15 after the short date and time.
			info.setText(dateFormat.format(entry.getStartTime()) + "  "
					+ DateUtils.formatElapsedTime(entry.getDuration()));

			return view;
		}
	}
}

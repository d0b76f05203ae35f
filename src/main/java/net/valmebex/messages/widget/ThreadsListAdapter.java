/*
 * Renders message threads held in a ThreadGroups as rows. Each row shows a contact icon, a name
 * with a message count in bold when unread, a preview of the last message, and its time or date.
 * setThreads passes threads to the groups under a type and notifies at once, while clear empties
 * them without notifying. Each getView rebinds every field, so recycled rows keep no stale state.
 */
package net.valmebex.messages.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import net.valmebex.messages.ThreadGroups;
import com.jalvatra.contacts.ContactRecord;

/**
 * Rows come from ThreadGroups, and the count and positions follow its size() and getItem().
 */
public final class ThreadsListAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;

	/**
	 * Final and created here, so the null checks in getCount and getItem never take their
	 * fallback.
	 */
	private final ThreadGroups groups = new ThreadGroups();
	private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public final int count() {
		return this.groups.size();
	}

	public final void setThreads(final int type, final Vector threads) {
		this.groups.setGroup(type, threads);
		this.notifyDataSetChanged();
	}

	/**
	 * No notifyDataSetChanged here; MessageThreadsList.refresh issues it.
	 */
	public final void clear() {
		this.groups.clearGroups();
	}

	public ThreadsListAdapter(final Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public final int getCount() {
		return this.groups != null ? this.groups.size() : 0;
	}

	@Override
	public final Object getItem(final int position) {
		return this.groups != null ? this.groups.getItem(position) : null;
	}

	@Override
	public final long getItemId(final int position) {
		// Ids are positions, so they change when the groups are reset.
		return position;
	}

	@Override
	public final View getView(final int position, final View view, final ViewGroup group) {
		ThreadViewHolder holder;
		View v = view;

		final com.jalvatra.messages.MessageThread thread = (com.jalvatra.messages.MessageThread) this.getItem(position);

		if (v == null) {
			v = this.inflater.inflate(R.layout.messages_threads_list_row, null);

			holder = new ThreadViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.messages_threads_list_row_icon);
			holder.statusIcon = (ImageView) v.findViewById(R.id.contacts_row_status_icon);
			holder.address = (TextView) v.findViewById(R.id.messages_threads_list_row_address);
			holder.thumbnail = (TextView) v.findViewById(R.id.messages_threads_list_row_thumbnail);
			holder.date = (TextView) v.findViewById(R.id.messages_threads_list_row_date);
			v.setTag(holder);
		} else {
			holder = (ThreadViewHolder) v.getTag();
		}

		ImageView icon = holder.icon;
		ImageView statusIcon = holder.statusIcon;

		icon.setImageResource(R.drawable.ic_list_contact);
		statusIcon.setVisibility(View.GONE);

		String display;

		// Type 0 uses a name resolved from a ContactRecord extra when there is one. Every other
		// case shows the raw address.
		switch (thread.getType()) {
			case 0 :
				Object extras = thread.getExtra();

				if (extras instanceof ContactRecord) {
					display = VippieApplication.resolveDisplayName((ContactRecord) extras, thread.getAddress());
				} else {
					display = thread.getAddress();
				}
			break;
			case 1 :
				display = thread.getAddress();
			break;
			default :
				display = thread.getAddress();
			break;
		}

		// An address of 100 with 5 messages reads "100 (5)".
		display += " (" + thread.getMessageCount() + ")";

		holder.address.setText(display);

		Typeface typeface = holder.address.getTypeface();

		if (thread.hasUnread()) {
			holder.address.setTypeface(typeface, Typeface.BOLD);
		} else {
			// Typeface.create derives a normal face from the current one, undoing bold left by a
			// reused unread row.
			holder.address.setTypeface(Typeface.create(typeface, Typeface.NORMAL));
		}

		String thumbnail = thread.getLastMessage().getText();

		// Text over 32 characters keeps its first 32 plus "...", so a 40-character message shows
		// as 35 characters. Shorter or null text passes unchanged.
		if (thumbnail != null && thumbnail.length() > 32) {
			thumbnail = thumbnail.substring(0, 32) + "...";
		}

		holder.thumbnail.setText(thumbnail);

		Date date = thread.getLastMessage().getDate();
		Date now = Calendar.getInstance().getTime();

		// A last message from any other day, even the same date in another year, shows "MM-dd"
		// like "03-07". Today's shows "HH:mm" like "14:05".
		if (date.getYear() != now.getYear() || date.getMonth() != now.getMonth() || date.getDate() != now.getDate()) {
			holder.date.setText(dayFormat.format(date));
		} else {
			holder.date.setText(timeFormat.format(date));
		}

		return v;
	}
}

/*
 * Turns a list of chat messages into ListView rows with an icon, a sender label, the message text
 * and a time or send-status line. setItems swaps the whole list and updateItem replaces one
 * message; both throw unless called on the main thread, and neither calls notifyDataSetChanged
 * itself. getView reuses rows through a MessageViewHolder kept as the view tag and resets each
 * field on every bind.
 */
package net.valmebex.messages.widget;

import android.content.Context;
import android.os.Looper;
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
import java.util.List;
import java.util.Vector;

import net.valmebex.R;
import net.valmebex.VippieApplication;
import com.jalvatra.contacts.ContactRecord;
import com.jalvatra.messages.ChatMessage;

public final class MessageListAdapter extends BaseAdapter {
	private final Context context;
	private final LayoutInflater inflater;
	private ContactRecord contact;

	/**
	 * Null until setItems runs, so getCount reports 0 and getItem returns null. Elements are cast
	 * to ChatMessage on read.
	 */
	private List items;
	/**
	 * Both formats use the default locale and time zone; 14:05 on 7 March renders as "03-07" and
	 * "14:05".
	 */
	private final DateFormat dayFormat = new SimpleDateFormat("MM-dd");
	private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");

	public MessageListAdapter(final Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	private static void checkMainThread() {
		if (Looper.getMainLooper().getThread() != Thread.currentThread()) {
			throw new IllegalStateException("Access from non-main thread!");
		}
	}

	public final void setContact(final ContactRecord contact) {
		this.contact = contact;
	}

	/**
	 * Replaces only the first element whose getId() matches by ==. With no match or no list,
	 * nothing changes and the item is not appended.
	 */
	public final void updateItem(final ChatMessage item) {
		MessageListAdapter.checkMainThread();

		if (this.items != null) {
			for (int index = 0; index < this.items.size(); index++) {
				if (((ChatMessage) this.items.get(index)).getId() == item.getId()) {
					this.items.set(index, item);
					break;
				}
			}
		}
	}

	/**
	 * The Vector itself is kept, not a copy, so later edits to it reach the rows.
	 */
	public final void setItems(final Vector items) {
		MessageListAdapter.checkMainThread();

		this.items = items;
	}

	@Override
	public final int getCount() {
		return this.items != null ? this.items.size() : 0;
	}

	@Override
	public final Object getItem(final int position) {
		return this.items != null ? this.items.get(position) : null;
	}

	@Override
	public final long getItemId(final int position) {
		return position;
	}

	@Override
	public final View getView(final int position, final View view, final ViewGroup group) {
		MessageViewHolder holder;
		View v = view;

		if (v == null) {
			v = this.inflater.inflate(R.layout.messages_list_row, null);

			holder = new MessageViewHolder();
			holder.icon = (ImageView) v.findViewById(R.id.messages_list_row_icon);
			holder.address = (TextView) v.findViewById(R.id.messages_list_row_address);
			holder.text = (TextView) v.findViewById(R.id.messages_list_row_text);
			holder.date = (TextView) v.findViewById(R.id.messages_list_row_date);
			v.setTag(holder);
		} else {
			holder = (MessageViewHolder) v.getTag();
		}

		final ChatMessage item = (ChatMessage) this.getItem(position);

		holder.icon.setImageResource(R.drawable.ic_list_contact);

		switch (item.getDirection()) {
			case 0 :
				// Direction 0: status 1 shows the raw address, and any other status shows the name
				// resolved through the adapter's single contact.
				holder.address.setText(item.getStatus() == 1 ? item.getAddress() : VippieApplication.resolveDisplayName(this.contact, item.getAddress()));
			break;
			case 1 :
				holder.address.setText(this.context.getString(R.string.messages_me));
			break;
			default :
				holder.address.setText(null);
			break;
		}

		holder.text.setText(item.getText());

		String text;

		// A time shows when direction is 0 or the message was sent. Otherwise status 0 gives the
		// send_error string and any other status an empty line, which clears text left on a reused
		// row.
		if (item.getDirection() == 0 || item.isSent()) {
			final Date date = item.getDate();

			final Date now = Calendar.getInstance().getTime();

			// Year, month and day must all match today. A message at 09:30 today shows the
			// date_today string then "09:30", while 09:30 on 7 March shows "03-07 09:30".
			if (date.getYear() == now.getYear() && date.getMonth() == now.getMonth() && date.getDate() == now.getDate()) {
				text = this.context.getString(R.string.date_today) + " " + timeFormat.format(date);
			} else {
				text = dayFormat.format(date) + " " + timeFormat.format(date);
			}
		} else {
			switch (item.getStatus()) {
				case 0 :
					text = context.getResources().getString(R.string.send_error);
				break;

				default :
					text = "";
				break;
			}
		}

		holder.date.setText(text);

		return v;
	}
}

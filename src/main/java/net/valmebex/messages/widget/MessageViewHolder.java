/*
 * Caches a message row's child views so reused rows skip findViewById.
 */
package net.valmebex.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class MessageViewHolder {
	public ImageView icon;
	public TextView address;
	public TextView text;
	public TextView date;
}

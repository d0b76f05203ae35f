/*
 * Holds a thread row's looked-up child views, kept as the row's tag for reuse.
 */
package net.valmebex.messages.widget;

import android.widget.ImageView;
import android.widget.TextView;

final class ThreadViewHolder {
	public ImageView icon;
	public ImageView statusIcon;
	public TextView address;
	public TextView thumbnail;
	public TextView date;
}

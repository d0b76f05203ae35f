/*
 * A ListView that builds its own ThreadsListAdapter and installs it in the constructor. clear,
 * setThreads, threadCount and refresh forward to that adapter, and getThread casts the adapter's
 * item at an index to a MessageThread.
 */
package net.valmebex.messages.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import java.util.Vector;

public class MessageThreadsList extends ListView {
	/**
	 * Field initializers run after super returns, so getContext() already holds the constructor's
	 * context.
	 */
	private ThreadsListAdapter adapter = new ThreadsListAdapter(getContext());

	public final com.jalvatra.messages.MessageThread getThread(int index) {
		return (com.jalvatra.messages.MessageThread) adapter.getItem(index);
	}

	public MessageThreadsList(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.setAdapter(this.adapter);
	}

	public final void clear() {
		adapter.clear();
	}

	public final void setThreads(final int type, final Vector threads) {
		adapter.setThreads(type, threads);
	}

	public final int threadCount() {
		return adapter.count();
	}

	public final void refresh() {
		adapter.notifyDataSetChanged();
	}
}

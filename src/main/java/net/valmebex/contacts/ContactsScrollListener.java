/*
 * Hides the activity's soft keyboard when the user starts dragging the contact list. Flings, idle
 * states and plain scroll-position updates leave the keyboard as it is.
 */
package net.valmebex.contacts;

import android.widget.AbsListView;

final class ContactsScrollListener implements AbsListView.OnScrollListener {
	final ContactsActivity activity;
	
	ContactsScrollListener(ContactsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	
	@Override
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
			activity.hideKeyboard();
		}
	}
}

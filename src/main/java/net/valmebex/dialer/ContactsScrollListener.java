/*
 * Hides the dialpad, without animation, as soon as the user starts dragging the contacts list;
 * flings and other scroll changes are ignored.
 */
package net.valmebex.dialer;

import android.widget.AbsListView;

final class ContactsScrollListener implements AbsListView.OnScrollListener {

    final DialerActivity activity;

    ContactsScrollListener(DialerActivity act) {
        activity = act;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisible, int visible, int total) {
        // empty
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_TOUCH_SCROLL)
            activity.hideDialpad(false);
    }

}

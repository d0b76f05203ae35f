package net.valmebex.dialer.widget;

import android.widget.CompoundButton;

/**
 * Copies the checkbox state into the item's selected flag, so the selection survives row
 * recycling.
 */
final class CallCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallsListItem item;
    final CallListAdapter adapter;

    CallCheckListener(CallListAdapter paramCallListAdapter, CallsListItem paramCallsListItem) {
        adapter = paramCallListAdapter;
        item = paramCallsListItem;
    }

    public final void onCheckedChanged(CompoundButton paramCompoundButton,
                                       boolean paramBoolean) {
        item.selected = paramBoolean;
    }
}

/*
 * Copies a row checkbox's checked state into the selected flag of the call list item it was
 * created for.
 */
package net.valmebex.dialer.widget;

import android.widget.CompoundButton;

final class CallCheckListener implements CompoundButton.OnCheckedChangeListener {
    final CallsListItem item;
    final CallListAdapter adapter;

    CallCheckListener(CallListAdapter adapter, CallsListItem item) {
        this.adapter = adapter;
        this.item = item;
    }

    public final void onCheckedChanged(CompoundButton button,
                                       boolean isChecked) {
        // Nothing is redrawn here; getView reads this flag back when it next binds the row.
        item.selected = isChecked;
    }
}

/*
 * Caches one call row's child views so recycled rows bind without repeated lookups; the adapter
 * fills these fields after construction.
 */
package net.valmebex.dialer.widget;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

final class CallRowHolder {
    public CheckBox checkBox;
    public TextView stateView;
    final CallListAdapter owner;
    public ImageView iconView;
    public TextView numberView;

    CallRowHolder(CallListAdapter adapter) {
        this(adapter, (byte) 0);
    }

    private CallRowHolder(CallListAdapter adapter, byte b) {
        owner = adapter;
    }
}

/*
 * Adapter over the calls list's items that also keeps a reference back to the owning CallsList.
 */
package net.valmebex.dialer.widget;

import android.content.Context;

import java.util.List;

/**
 *  Calls list adapter.
 */
final class CallsListAdapter extends CallListAdapter {
    final CallsList callsList;

    CallsListAdapter(CallsList calls, Context context, List list) {
        super(context, list);
        callsList = calls;
    }
}

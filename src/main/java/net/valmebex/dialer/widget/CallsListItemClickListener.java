/*
 * Turns a ListView row tap into onCallSelected for that row's call.
 */
package net.valmebex.dialer.widget;

import android.view.View;
import android.widget.AdapterView;

final class CallsListItemClickListener implements AdapterView.OnItemClickListener {
    final CallsList callsList;

    CallsListItemClickListener(CallsList calls) {
        callsList = calls;
    }

    @Override
    public final void onItemClick(AdapterView parent, View view, int position, long id) {
        // The position indexes the calls list directly, so rows must follow list order; without a
        // listener the tap is ignored.
        final CallsListItem item = (CallsListItem) callsList.calls.get(position);
        if (callsList.listener != null) {
            callsList.listener.onCallSelected(item.call);
        }
    }
}

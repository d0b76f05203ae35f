/*
 * One row of a CallsList: the call, its owning list, and a selected flag that starts false.
 */
package net.valmebex.dialer.widget;

import com.jalvatra.sip.CallInfo;

/**
 *  Single calls list item.
 */
public final class CallsListItem {
    final CallsList list;
    CallInfo call;
    boolean selected;

    public CallsListItem(CallsList calls, CallInfo call) {
    	this.list = calls;
        this.call = call;
    }
}

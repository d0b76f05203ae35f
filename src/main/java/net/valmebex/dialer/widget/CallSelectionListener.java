package net.valmebex.dialer.widget;

import com.jalvatra.sip.CallInfo;

/**
 *  Selection of some call on list happened.
 */
public interface CallSelectionListener {
    /**
     * Receives the clicked row's call; it is not called when no listener is set.
     */
    void onCallSelected(CallInfo call);
}

/*
 * Turns a call chosen in the call-selection widget into a hold toggle on the calling activity,
 * passing the selected call through unchanged.
 */
package net.valmebex.dialer;

import com.jalvatra.sip.CallInfo;

import net.valmebex.dialer.widget.CallSelectionListener;

final class CallHoldListener implements CallSelectionListener {
    
    final CallingActivity activity; 
    
    CallHoldListener(CallingActivity act) {
        activity = act;
    }

    @Override
    public final void onCallSelected(CallInfo call) {
        activity.toggleCallHold(call);
    }
}

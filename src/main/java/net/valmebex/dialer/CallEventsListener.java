/*
 * Adapts call manager callbacks to the calling activity: each callback is passed straight to a
 * method of the held BaseCallingActivity, often under a different name. It does this on whatever
 * thread delivered the callback. It keeps no state beyond the activity reference, so the order and
 * threading of the activity's methods follow the call manager's delivery.
 */
package net.valmebex.dialer;

import com.jalvatra.sip.CallInfo;
import com.jalvatra.sip.CallManagerListener;
import com.jalvatra.sip.Conference;

final class CallEventsListener implements CallManagerListener {

    final BaseCallingActivity activity;

    CallEventsListener(BaseCallingActivity act) {
        activity = act;
    }

    @Override
    public final void onCallAdded(CallInfo call) {
        // A newly added call is always reported as outgoing; incoming calls arrive through
        // onIncomingCall instead.
        activity.onOutgoingCall(call);
    }

    @Override
    public final void onIncomingCall(CallInfo call) {
        activity.onIncomingCall(call);
    }

    @Override
    public final void onCallMediaStateChanged(CallInfo call, int state) {
        activity.onMediaStateChanged(call, state);
    }

    @Override
    public final void onCallVideoModeChanged(CallInfo call, int state) {
        activity.onCallVideoMode(call, state);
    }

    @Override
    public final void onForegroundCallChanged(CallInfo call) {
        activity.onActiveCallChanged(call);
    }

    @Override
    public final void onCallReplaced(CallInfo oldCall, CallInfo newCall) {
        // Both the replaced call and the call that replaces it go to onCallTransferred, in that
        // order.
        activity.onCallTransferred(oldCall, newCall);
    }

    @Override
    public final void onDtmfSent(CallInfo call, String status) {
        activity.onCallDtmf(call, status);
    }

    @Override
    public final void onCallTransferTo(CallInfo call, String target) {
        activity.onCallTransferTo(call, target);
    }

    @Override
    public final void onCallRinging(CallInfo call) {
        activity.onCallRinging(call);
    }

    @Override
    public final void onCallConnected(CallInfo call) {
        // A connected call is delivered to the activity as confirmed.
        activity.onCallConfirmed(call);
    }

    @Override
    public final void onCallEnded(CallInfo call) {
        activity.onCallEnded(call);
    }

    @Override
    public final void onConferenceCreated(Conference conf) {
        activity.onConferenceStart(conf);
    }

    @Override
    public final void onConferenceRemoved(Conference conf) {
        activity.onConferenceEnd(conf);
    }
}

/*
 * Listens to the call manager and opens the calling screen whenever a call appears, outgoing or
 * incoming. Every other event is ignored with an empty body. Registration happens in the
 * constructor, so creating one instance is enough to start receiving events, and the class itself
 * never unregisters.
 */
package net.valmebex;

import android.content.Context;
import android.content.Intent;

import com.jalvatra.sip.CallInfo;
import com.jalvatra.sip.CallManagerListener;
import com.jalvatra.sip.Conference;

import net.valmebex.dialer.CallingActivity;

/**
 * Opens the calling screen for each new call. The call manager announces an outgoing call with
 * onCallAdded and an incoming one with onIncomingCall. Registers itself with the session's call
 * manager when created.
 */
final class CallHandler implements CallManagerListener {

    CallHandler() {
        // The SIP engine and its call manager must already exist when the handler is constructed.
        VippieApplication.getSipEngine().getCallManager().addCallListener(this);
    }

    private void showCallingScreen() {
        // NEW_TASK because the application context is not an Activity; a running calling screen
        // is brought to the front instead of opened twice.
        Context context = VippieApplication.getContext();
        Intent intent = new Intent(context, CallingActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        context.startActivity(intent);
    }

    @Override
    public final void onCallAdded(CallInfo call) {
        // The call is not passed on, and the screen is opened the same way for every call. Because
        // of REORDER_TO_FRONT, a second call brings the existing screen forward instead of opening
        // another.
        showCallingScreen();
    }

    @Override
    public final void onIncomingCall(CallInfo call) {
        showCallingScreen();
    }

    @Override
    public final void onCallMediaStateChanged(CallInfo call, int state) {}

    @Override
    public final void onCallVideoModeChanged(CallInfo call, int state) {}

    @Override
    public final void onForegroundCallChanged(CallInfo call) {}

    @Override
    public final void onCallReplaced(CallInfo oldCall, CallInfo newCall) {}

    @Override
    public final void onDtmfSent(CallInfo call, String status) {}

    @Override
    public final void onCallTransferTo(CallInfo call, String target) {}

    @Override
    public final void onCallRinging(CallInfo call) {}

    @Override
    public final void onCallConnected(CallInfo call) {}

    @Override
    public final void onCallEnded(CallInfo call) {}

    @Override
    public final void onConferenceCreated(Conference conf) {}

    @Override
    public final void onConferenceRemoved(Conference conf) {}
}

/*
 * Receives call-state broadcasts from the SIP service and passes the invite state to the matching
 * SipCall, whose setInviteState turns it into a call state. Calls are looked up by the id the
 * service assigned, through the SipCallsManager given at construction.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.jalvatra.log.Log;

final class CallStateReceiver extends BroadcastReceiver
{
    final SipCallsManager callsManager;

    CallStateReceiver(final SipCallsManager callsManager)
    {
        this.callsManager = callsManager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
        final int state = intent.getExtras().getInt("EXTRA_CALLSTATE");
        final int status = intent.getExtras().getInt("EXTRA_STATUS");
        final String statusText = intent.getExtras().getString("EXTRA_STATUS_INFO");

        final String message = "SipCallsManager: CallstateReceiver: id=" + id + " state=" + state + " status=" + status + " " + statusText;

        // The id is the service's call id, the one SipCall.dial stored or setCallId set. A
        // broadcast for an id with no call changes nothing and is only logged as a warning.
        final SipCall call = callsManager.findCallById(id);
        if (call != null)
        {
            call.setInviteState(state);
        }
        else
        {
            Log.warn("SipCallsManager: CallstateReceiver: call id=" + id + " does NOT exist");
        }
    }
}

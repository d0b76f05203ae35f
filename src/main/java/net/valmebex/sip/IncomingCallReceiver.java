/*
 * Hands the service's incoming-call broadcast to SipCallsManager.onIncomingCall, passing the call
 * id, remote URI and video mode read from the intent's extras.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class IncomingCallReceiver extends BroadcastReceiver
{
    final SipCallsManager callsManager;

    IncomingCallReceiver(final SipCallsManager callsManager)
    {
        this.callsManager = callsManager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        // An int extra that is absent reads as 0.
        final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
        final String uri = intent.getExtras().getString("EXTRA_URI");
        final int mode = intent.getExtras().getInt("EXTRA_VIDEO_MODE");

        callsManager.onIncomingCall(id, uri, mode);
    }
}

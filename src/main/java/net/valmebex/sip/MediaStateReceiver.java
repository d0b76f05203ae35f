/*
 * Receives media-state broadcasts from the SIP service and hands the media state to the SipCall
 * with the broadcast's call id, found through the shared SipCallsManager.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MediaStateReceiver extends BroadcastReceiver
{
    final SipCallsManager callsManager;

    MediaStateReceiver(final SipCallsManager callsManager)
    {
        this.callsManager = callsManager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
        final int state = intent.getExtras().getInt("EXTRA_MEDIA_STATE");

        final SipCall call = callsManager.findCallById(id);
        // Updates for an unknown id are dropped without a log entry, unlike call-state updates.
        if (call != null)
        {
            call.setMediaState(state);
        }
    }
}

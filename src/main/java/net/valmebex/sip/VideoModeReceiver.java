/*
 * Receives video-mode broadcasts from the SIP service and passes the mode to the SipCall with the
 * broadcast's call id through setDirection. Calls are looked up through the shared
 * SipCallsManager.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class VideoModeReceiver extends BroadcastReceiver
{
    final SipCallsManager callsManager;

    VideoModeReceiver(final SipCallsManager callsManager)
    {
        this.callsManager = callsManager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final int id = intent.getExtras().getInt("EXTRA_CALL_ID");
        final int mode = intent.getExtras().getInt("EXTRA_VIDEO_MODE");

        final String message = "SipCallsManager: VideoModeReceiver: call id=" + id + " videoMode=" + mode;

        final SipCall call = callsManager.findCallById(id);
        if (call != null)
        {
            // The mode goes to the call's direction unchanged. Broadcasts for unknown ids are
            // dropped without logging.
            call.setDirection(mode);
        }
    }
}

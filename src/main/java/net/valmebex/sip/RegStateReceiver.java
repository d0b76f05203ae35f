/*
 * Forwards each registration-state broadcast's code to SipManager.setStatus. SipManager registers
 * this receiver in connect and unregisters it in disconnect.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class RegStateReceiver extends BroadcastReceiver
{
    final SipManager sipManager;

    RegStateReceiver(final SipManager manager)
    {
        sipManager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        final int code = intent.getExtras().getInt("EXTRA_REGSTATE");
        sipManager.setStatus(code);
    }
}

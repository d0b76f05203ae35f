/*
 * Hands the message body of each message-waiting broadcast to the MwiManager that registered this
 * receiver, through its update method.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MwiReceiver extends BroadcastReceiver
{
    final MwiManager manager;

    MwiReceiver(MwiManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onReceive(Context context, Intent intent)
    {
        final String message = intent.getStringExtra("EXTRA_MESSAGE_BODY");
        manager.update(message);
    }
}

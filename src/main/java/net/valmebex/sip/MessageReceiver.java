/*
 * Hands each MESSAGE_RECEIVED broadcast to SipMessagesManager.onMessage, passing the sender and
 * body extras.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class MessageReceiver extends BroadcastReceiver
{
    final SipMessagesManager manager;

    MessageReceiver(final SipMessagesManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onReceive(final Context context, final Intent intent)
    {
        final String from = intent.getStringExtra("EXTRA_MESSAGE_FROM");
        final String body = intent.getStringExtra("EXTRA_MESSAGE_BODY");

        // Either value may be null; onMessage drops a message whose body is null.
        manager.onMessage(from, body);
    }
}

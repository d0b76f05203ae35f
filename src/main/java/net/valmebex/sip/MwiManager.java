package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.jalvatra.sip.MessageWaitingIndicator;
import com.jalvatra.sip.SipSession;

public final class MwiManager extends MessageWaitingIndicator
{
    private BroadcastReceiver receiver = new MwiReceiver(this);
    Context context;

    protected MwiManager(final Context context)
    {
        this.context = context;
    }

    @Override
    protected final void startListening(final SipSession session)
    {
        super.startListening(session);
        context.registerReceiver(receiver, new IntentFilter("net.valmebex.MWI"));
    }

    @Override
    protected final void stopListening()
    {
        super.stopListening();

        try
        {
            context.unregisterReceiver(receiver);
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }
}

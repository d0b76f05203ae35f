/*
 * Listens for message-waiting broadcasts while a SIP account is registered. SipManager calls
 * setSession after each successful register and reset on unregister or disconnect, and the flag
 * keeps the single receiver from being registered twice.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.jalvatra.sip.MessageWaitingIndicator;
import com.jalvatra.sip.SipSession;

public final class MwiManager extends MessageWaitingIndicator
{
    /**
     * One receiver for the object's lifetime, so reset can unregister the same instance that
     * setSession registered.
     */
    private BroadcastReceiver receiver = new MwiReceiver(this);
    private boolean listening;
    Context context;

    protected MwiManager(final Context context)
    {
        this.context = context;
    }

    @Override
    protected final void setSession(final SipSession session)
    {
        super.setSession(session);

        // Once per listening period, however often the account connects.
        if (!listening)
        {
            context.registerReceiver(receiver, new IntentFilter("net.valmebex.MWI"));
            listening = true;
        }
    }

    @Override
    protected final void reset()
    {
        super.reset();
        // Cleared before unregistering, so the next setSession registers again even if
        // unregistering fails.
        listening = false;

        try
        {
            // Android throws here if the receiver is not registered, as when disconnect follows
            // unregister and reset runs twice.
            context.unregisterReceiver(receiver);
        }
        catch (final Exception ignore)
        {
            // ignore
        }
    }
}

/*
 * Registers four receivers when a session is set, and unregisters them in releaseAll before the
 * base class releases its calls. The receivers turn service broadcasts into calls on this manager.
 * onIncomingCall creates a SipCall with the service's call id, and findCallById finds such calls
 * again, including those inside conferences.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.jalvatra.log.Log;
import com.jalvatra.sip.CallManager;
import com.jalvatra.sip.Conference;
import com.jalvatra.sip.ManagerException;
import com.jalvatra.sip.SipSession;

import java.util.Iterator;

/**
 * The session's calls: SipCall objects driven by the service's call, media, video-mode and
 * incoming-call broadcasts, which are received while a session is set.
 */
public final class SipCallsManager extends CallManager
{
    /**
     * Calls (a conference counting as one) handled at the same time.
     */
    private static final int CALL_LIMIT = 4;

    private final Context context;

    /**
     * Each receiver holds this manager and calls back into it from the broadcast.
     */
    private final BroadcastReceiver callStateReceiver = new CallStateReceiver(this);
    private final BroadcastReceiver mediaStateReceiver = new MediaStateReceiver(this);
    private final BroadcastReceiver videoModeReceiver = new VideoModeReceiver(this);
    private final BroadcastReceiver incomingCallReceiver = new IncomingCallReceiver(this);

    SipCallsManager(final Context context)
    {
        this.context = context;
    }

    @Override
    protected final void setSession(final SipSession session)
    {
        super.setSession(session);

        // Registered after super.setSession so that broadcasts arrive only once the session is in
        // place.
        context.registerReceiver(callStateReceiver, new IntentFilter("net.valmebex.CALLSTATE_CHANGED"));
        context.registerReceiver(mediaStateReceiver, new IntentFilter("net.valmebex.MEDIASTATE_CHANGED"));
        context.registerReceiver(videoModeReceiver, new IntentFilter("net.valmebex.VIDEOMODE_CHANGED"));
        context.registerReceiver(incomingCallReceiver, new IntentFilter("net.valmebex.INCOMING_CALL"));
    }

    @Override
    protected final void releaseAll()
    {
        final BroadcastReceiver[] receivers = { callStateReceiver, mediaStateReceiver, videoModeReceiver, incomingCallReceiver };

        for (final BroadcastReceiver receiver : receivers)
        {
            try
            {
                // Unregistering a receiver that is not registered throws, so each one is tried on
                // its own and the rest, plus super.releaseAll, still run.
                context.unregisterReceiver(receiver);
            }
            catch (final Exception ignore)
            {
                // not registered
            }
        }

        // Runs after the receivers are gone, so no broadcast can reach a call while calls are
        // being released.
        super.releaseAll();
    }

    @Override
    protected final com.jalvatra.sip.SipCall createCall(final int type)
    {
        return new SipCall(type);
    }

    @Override
    public final int getCallLimit()
    {
        // The base class reads this limit when it creates calls.
        return CALL_LIMIT;
    }

    /**
     * Searches the calls and the members of conferences.
     */
    final SipCall findCallById(final int id)
    {
        // A Conference has no call id of its own, so only its members are compared. The first
        // match wins: id 7 held by the second member of a conference returns that member, and an
        // unknown id returns null.
        for (final Iterator it = getCalls().iterator(); it.hasNext(); )
        {
            final Object call = it.next();

            if (call instanceof Conference)
            {
                final Conference conference = (Conference) call;

                for (int i = 0; i < conference.getCallCount(); i++)
                {
                    // Members are cast to SipCall, the type createCall makes.
                    final SipCall member = (SipCall) conference.getCall(i);

                    if (member.getCallId() == id)
                    {
                        return member;
                    }
                }
            }
            else if (((SipCall) call).getCallId() == id)
            {
                return (SipCall) call;
            }
        }

        return null;
    }

    /**
     * Creates the incoming call (type 0), ringing in (native state 2), and announces it. With no
     * other call it becomes the foreground call; at the call limit it is declined.
     */
    final void onIncomingCall(final int id, final String uri, final int videoMode)
    {
        // A null result means the call could not be created, for example at the limit of 4. The
        // service is then told to reject the call by its own id, and no call object or
        // announcement follows.
        final SipCall call = (SipCall) newCall(uri, 0, videoMode);

        if (call == null)
        {
            try
            {
                SipManager.getSipService().rejectCall(id);
            }
            catch (final Exception e)
            {
                // Only logged; the incoming call is not tracked here either way.
                Log.warn("SipCallsManager: cannot decline call id=" + id);
            }

            return;
        }

        // The id is set before the call is announced, so findCallById can match later broadcasts
        // for it.
        call.setCallId(id);
        call.setInviteState(2);

        if (getForegroundCall() == null)
        {
            try
            {
                // A ManagerException leaves the call in the background, and it is still announced
                // below.
                setForegroundCall(call);
            }
            catch (final ManagerException ignore)
            {
                // stays in the background
            }
        }

        notifyIncomingCall(call);
    }
}

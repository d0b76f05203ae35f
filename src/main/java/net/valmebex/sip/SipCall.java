/*
 * Drives one call through the bound SIP service. Each operation sends the service's integer call
 * id (set by dial, or by setCallId for calls made elsewhere) and wraps any failure in
 * CallException. CallStateReceiver feeds invite states into setInviteState, which maps them to
 * call states; answer and hangUp branch on the last invite state. When the call reaches state 5,
 * dispatchStateChange writes it to the call log.
 */
package net.valmebex.sip;

import com.jalvatra.sip.CallException;

import java.util.Date;

import net.valmebex.VippieApplication;

public final class SipCall extends com.jalvatra.sip.SipCall
{
    /**
     * -1 until dial or setCallId runs. Every service call is keyed by this id, not by the id
     * passed to the base constructor.
     */
    private int callId = -1;
    /**
     * Last invite state from the service, stored raw by setInviteState; answer and hangUp read it.
     */
    private int inviteState = 0;

    protected SipCall(final int id)
    {
        super(id);
    }

    @Override
    protected final void bridgeWith(final com.jalvatra.sip.SipCall call) throws CallException
    {
        try
        {
            // The other call must be this subclass; a cast failure or a null service both surface
            // as CallException.
            SipManager.getSipService().bridgeCalls(callId, ((SipCall)call).callId);
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    /**
     * A conference member's audio joins the conference, and leaves it when it leaves.
     */
    @Override
    protected final void setInConference(final boolean inConference) throws CallException
    {
        // No service call when the call is already in the requested state. The base flag changes
        // only after the service call succeeds, so a failure leaves it unchanged.
        if (isInConference() != inConference)
        {
            try
            {
                if (inConference)
                {
                    SipManager.getSipService().joinConference(callId);
                }
                else
                {
                    SipManager.getSipService().leaveConference(callId);
                }
                super.setInConference(inConference);
            }
            catch (final Exception e)
            {
                throw new CallException(e);
            }
        }
    }

    @Override
    protected final void setDirection(final int mode)
    {
        super.setDirection(mode);
    }

    @Override
    protected final void transfer(final String callName) throws CallException
    {
        try
        {
            SipManager.getSipService().blindTransfer(callId, callName);
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    protected final void setHeld(final boolean onHold) throws CallException
    {
        try
        {
            // Same guard as setInConference: the service is called only on a real change, and the
            // base flag follows only on success.
            if (isHeld() != onHold)
            {
                if (onHold)
                {
                    SipManager.getSipService().holdCall(callId, true);
                }
                else
                {
                    SipManager.getSipService().holdCall(callId, false);
                }

                super.setHeld(onHold);
            }
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    protected final void setMediaState(final int mediaState)
    {
        super.setMediaState(mediaState);
    }

    @Override
    protected final void dial() throws CallException
    {
        try
        {
            // The video flag goes to the service as 1 or 0.
            callId = SipManager.getSipService().makeCall(getTag(), hasVideo() ? 1 : 0);
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }

        // The service returns a negative id when it could not place the call, and this is turned
        // into a failure as well.
        if (callId < 0)
        {
            throw new CallException("PJSipCall: id < 0");
        }
    }

    @Override
    protected final void hangUp() throws CallException
    {
        try
        {
            // The call state is set to 5 before the service call, so it stays 5 even when the
            // branch below fails.
            setState(5);

            switch (inviteState)
            {
                case 2:
                    // While the invite state is 2 (the only state in which answer is allowed), the
                    // call is rejected rather than hung up.
                    SipManager.getSipService().rejectCall(callId);
                    break;

                case 6:
                    // Invite state 6 maps to call state 5 in setInviteState, so there is nothing
                    // to hang up; the thrown CallException is wrapped again by the catch below.
                    throw new CallException();

                default:
                    SipManager.getSipService().hangup(callId);
                    break;
            }
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    protected final void answer(final boolean enabled) throws CallException
    {
        try
        {
            // Answering is allowed only in invite state 2; any other state fails without a service
            // call.
            if (inviteState != 2)
            {
                throw new CallException();
            }

            SipManager.getSipService().acceptCall(callId, enabled);
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    public final void sendDtmf(final String tone) throws CallException
    {
        try
        {
            // Tone length comes from the app settings at each call, so a settings change applies
            // to the next tone.
            final int duration = VippieApplication.getSettings().getDtmfDuration();

            SipManager.getSipService().sendDtmf(callId, tone, duration);
            // The base class sees the tone only after the service accepted it.
            super.sendDtmf(tone);
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    /**
     * Runs once per state change; the end of the call is logged. Incoming calls are the type-0
     * calls SipCallsManager creates; dialed ones are type 1.
     */
    @Override
    protected final void dispatchStateChange(final int oldState, final int state)
    {
        super.dispatchStateChange(oldState, state);

        if (state == 5)
        {
            // Missed means incoming and never answered. Example: an unanswered incoming call is
            // logged as type 2, an answered one as 0, and any dialed call as 1.
            final boolean incoming = getType() == 0;
            final boolean missed = incoming && !wasAnswered();

            final int type;

            if (incoming)
            {
                if (missed)
                {
                    type = 2;
                }
                else
                {
                    type = 0;
                }
            }
            else
            {
                type = 1;
            }

            // The duration and start time come from the base call, which tracked them.
            VippieApplication.getCallsLogStore().recordCall(getRemoteNumber(), type, getDurationSeconds(), new Date(getStartTime()));
        }
    }

    public final int getCallId()
    {
        return callId;
    }

    final void setCallId(final int callId)
    {
        this.callId = callId;
    }

    /**
     * Invite states map to call states as follows: 0 and 1 give 2, 2 gives 1, 3 gives 3, 5 gives
     * 4, 6 gives 5, and anything unknown gives 0. For example, invite state 6 sets call state 5,
     * which makes dispatchStateChange log the call.
     */
    final void setInviteState(final int state)
    {
        this.inviteState = state;

        int callState;

        // maps the native invite state to the call state
        switch (state)
        {
            case 0:
            case 1:
                callState = 2;
                break;

            case 2:
                callState = 1;
                break;

            case 3:
                callState = 3;
                break;

            case 4:
                // Invite state 4 leaves the call state as it was.
                callState = getState();
                break;

            case 5:
                callState = 4;
                break;

            case 6:
                callState = 5;
                break;

            default:
                callState = 0;
                break;
        }

        setState(callState);
    }

    /**
     * The quoted name in front of the caller's URI, as CallManager.newCall parsed it; the service
     * has no other source for it.
     */
    @Override
    public final String getDisplayName()
    {
        return getLocalNumber();
    }

    /**
     * The far end's SDP (video address, port and codec), or null while the service has none.
     */
    public final String getRemoteSdp()
    {
        try
        {
            // Failures, including no bound service, return null rather than throw.
            return SipManager.getSipService().getRemoteSdp(callId);
        }
        catch (final Exception ignore)
        {
            return null;
        }
    }

    @Override
    public final String getCallIdText()
    {
        // Example: before dial it returns "-1".
        return String.valueOf(callId);
    }
}

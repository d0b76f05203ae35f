package net.valmebex.sip;

import com.jalvatra.sip.CallException;

import java.util.Date;

import net.valmebex.VippieApplication;

public final class SipCall extends com.jalvatra.sip.SipCall
{
    private int callId = -1;
    private int state = 0;

    protected SipCall(final int id)
    {
        super(id);
    }

    @Override
    protected final void replaceCall(final com.jalvatra.sip.SipCall call) throws CallException
    {
        try
        {
            SipManager.getSipService().replaceCall(callId, ((SipCall)call).callId);
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    protected final void setMuted(final boolean muted) throws CallException
    {
        if (isMuted() != muted)
        {
            try
            {
                SipManager.getSipService().setMuted(callId, muted);
                super.setMuted(muted);
            }
            catch (final Exception e)
            {
                throw new CallException(e);
            }
        }
    }

    @Override
    protected final void setVideoMode(final int mode)
    {
        super.setVideoMode(mode);
    }

    @Override
    protected final void setCallerName(final String callName) throws CallException
    {
        try
        {
            SipManager.getSipService().setCallerName(callId, callName);
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    protected final void setOnHold(final boolean onHold) throws CallException
    {
        try
        {
            if (isOnHold() != onHold)
            {
                if (onHold)
                {
                    SipManager.getSipService().holdCall(callId);
                }
                else
                {
                    SipManager.getSipService().unholdCall(callId);
                }

                super.setOnHold(onHold);
            }
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    protected final void onMediaStateChanged(final int mediaState)
    {
        super.onMediaStateChanged(mediaState);
    }

    @Override
    protected final void startCall() throws CallException
    {
        try
        {
            callId = SipManager.getSipService().makeCall(getAddress(), isVideoCall());
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }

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
            onStateChanged(5);

            switch (state)
            {
                case 2:
                    SipManager.getSipService().declineCall(callId);
                    break;

                case 6:
                    throw new CallException();

                default:
                    SipManager.getSipService().hangUpCall(callId);
                    break;
            }
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    protected final void setVideoEnabled(final boolean enabled) throws CallException
    {
        try
        {
            if (state != 2)
            {
                throw new CallException();
            }

            SipManager.getSipService().setVideoEnabled(callId, enabled);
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
            final int duration = VippieApplication.getSettings().getDtmfDuration();

            SipManager.getSipService().sendDtmf(callId, tone, duration);
            super.sendDtmf(tone);
        }
        catch (final Exception e)
        {
            throw new CallException(e);
        }
    }

    @Override
    protected final void onStateChanged(final int state)
    {
        super.onStateChanged(state);

        if (state == 5)
        {
            final boolean incoming = getDirection() == 0;
            final boolean missed = incoming && !wasConnected();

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

            VippieApplication.getCallsLogStore().addEntry(getAddress(), type, getDuration(), new Date(getStartTime()));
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

    final void setState(final int state)
    {
        this.state = state;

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
                callState = getCallState();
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

        onStateChanged(callState);
    }

    @Override
    public final String getDisplayName()
    {
        String callerName = null;
        try
        {
            callerName = SipManager.getSipService().getDisplayName(callId);
        }
        catch (final Exception ignore)
        {
            // ignore
        }

        return callerName;
    }

    @Override
    public final String getStatusText()
    {
        return String.valueOf(callId);
    }
}

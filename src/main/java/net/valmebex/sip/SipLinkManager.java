/*
 * Sends link commands as SIP messages through the service, tagged "jalvatra" and with userName as
 * the third argument. On the first command dispatched after attaching, it also asks for the SMS
 * and voicemail lists. detachSession clears that flag, so the lists are asked for again on the
 * next attach.
 */
package net.valmebex.sip;

import android.os.RemoteException;

import com.jalvatra.sip.SipLinkClient;
import com.jalvatra.sip.SipSession;
import com.jalvatra.sip.StatusLine;

public final class SipLinkManager extends SipLinkClient
{
    /**
     * Null until setUserName is called; passed to sendMessage as it stands.
     */
    private String userName = null;
    private boolean messagesRequested;

    @Override
    protected final void attachSession(final SipSession session)
    {
        super.attachSession(session);
    }

    @Override
    protected final void detachSession()
    {
        messagesRequested = false;
        super.detachSession();
    }

    @Override
    protected final void sendCommand(final String message)
    {
        try
        {
            // A RemoteException drops the command silently; any other exception reaches the
            // caller.
            SipManager.getSipService().sendMessage(message, "jalvatra", userName);
        }
        catch (final RemoteException ignore)
        {
            // ignore
        }
    }

    @Override
    protected final void dispatchCommand(StatusLine line)
    {
        if (!messagesRequested)
        {
            try
            {
                requestSmsMessages();
            }
            catch (final Exception ignore)
            {
                // ignore
            }

            try
            {
                requestVoicemailMessages();
            }
            catch (final Exception ignore)
            {
                // ignore
            }
        }

        // Set even when a request threw, so each list is asked for at most once per attach.
        messagesRequested = true;

        super.dispatchCommand(line);
    }

    protected final void setUserName(final String userName)
    {
        this.userName = userName;
    }
}

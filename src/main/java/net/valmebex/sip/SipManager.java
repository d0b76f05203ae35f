/*
 * Singleton SIP session that owns the call, codec, alert, message, link and MWI managers and
 * connects them to a separately running SipService. connect attaches the managers, listens for
 * registration broadcasts, then starts and binds the service. Binding completes asynchronously:
 * SipServiceConnection stores the binder in the static sipService and calls onServiceBound, which
 * refreshes codecs and finishes the base connect. register and unregister go to the service first
 * and update the base state only on success. disconnect tears everything down, with each step
 * isolated from the others.
 */
package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.jalvatra.sip.AbstractSession;
import com.jalvatra.sip.CodecProvider;
import com.jalvatra.sip.CallAudio;
import com.jalvatra.sip.MessageFilter;
import com.jalvatra.sip.CallControl;
import com.jalvatra.sip.MailboxSource;
import com.jalvatra.sip.ProfileHolder;
import com.jalvatra.sip.SessionException;
import com.jalvatra.sip.SipHeaders;
import com.jalvatra.sip.SipSession;

import net.valmebex.VippieApplication;
import net.valmebex.service.ISipService;
import net.valmebex.service.SipService;

public class SipManager extends AbstractSession
{
    protected final Context context;

    /**
     * Created once, so disconnect unregisters the same receiver that connect registered.
     */
    private BroadcastReceiver regStateReceiver = new RegStateReceiver(this);
    private ServiceConnection serviceConnection = new SipServiceConnection(this);

    private SipCallsManager callsManager;
    private SipCodecs codecManager;
    private SipAlertManager alertManager;
    private SipMessagesManager messagesManager;
    private SipLinkManager sipLinkManager;
    private MwiManager mwiManager;
    private boolean tunnelEnabled;

    private static SipManager instance;
    /**
     * Shared by every class in the package through getSipService. It is null before the binding
     * completes and after disconnect, so callers such as SipCall wrap their use in try/catch.
     */
    static ISipService sipService;

    private SipManager(Context context)
    {
        this.context = context;

        callsManager = new SipCallsManager(context);
        codecManager = new SipCodecs();
        alertManager = new SipAlertManager(context);
        messagesManager = new SipMessagesManager();
        sipLinkManager = new SipLinkManager();
        mwiManager = new MwiManager(context);
    }

    /**
     * Creation is locked, so concurrent first calls build only one instance.
     */
    public static SipSession getInstance()
    {
        synchronized (SipManager.class)
        {
            if (instance == null)
            {
                // Built with the application context, so the singleton is bound to the app rather
                // than to any screen.
                instance = new SipManager(VippieApplication.getContext());
            }
        }

        return instance;
    }

    public static ISipService getSipService()
    {
        return sipService;
    }

    @Override
    public final void connect()
    {
        // When already connected, listeners are only notified again; nothing is re-registered or
        // re-bound.
        if (isConnected())
        {
            notifySessionAttached();
        }
        else
        {
            callsManager.setSession(this);
            codecManager.setSession(this);
            alertManager.setSession(this);
            messagesManager.setSession(this);
            sipLinkManager.attachSession(this);

            // Registered once per start, not on every attach; disconnect unregisters it.
            context.registerReceiver(regStateReceiver, new IntentFilter("net.valmebex.REGSTATE_CHANGED"));

            try
            {
                // Starting the service as well as binding keeps it running on its own until
                // disconnect stops it.
                context.startService(new Intent(context, SipService.class));
            }
            catch (Exception ignore)
            {
                // ignore
            }

            // Asynchronous: sipService stays null until SipServiceConnection.onServiceConnected
            // runs.
            context.bindService(new Intent(context, SipService.class), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public final void register(SipHeaders headers) throws SessionException
    {
        // Registers while not registered; once registered, the account is changed through
        // unregister() first.
        if (!isRegistered())
        {
            try
            {
                // If the service is null or rejects the call, the base register, user name and MWI
                // listening are all skipped.
                sipService.register(headers.userName, headers.password, headers.domain, headers.port, headers.authUserName, headers.displayName);
                super.register(headers);
                sipLinkManager.setUserName(headers.userName);
                mwiManager.setSession(this);
            }
            catch (Exception e)
            {
                // Any failure resets the status to 0 before reporting the error.
                setStatus(0);
                throw new SessionException(e);
            }
        }
    }

    @Override
    public final void disconnect()
    {
        // Does nothing when not connected, so a second call, for example from
        // onServiceDisconnected after an explicit disconnect, changes nothing.
        if (isConnected())
        {
            // The status drops to 0 before any teardown, while listeners can still react.
            setStatus(0);

            // Each teardown step has its own try, so one failure does not skip the rest.
            try
            {
                context.unbindService(serviceConnection);
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                context.unregisterReceiver(regStateReceiver);
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                callsManager.releaseAll();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                codecManager.clearSession();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                alertManager.clearSession();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                messagesManager.clearSession();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                sipLinkManager.detachSession();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                mwiManager.reset();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                context.stopService(new Intent(context, SipService.class));
            }
            catch (Exception ignore)
            {
                // ignore
            }

            // Cleared only after the service is stopped; any later getSipService call sees null.
            sipService = null;

            super.disconnect();
        }
    }

    @Override
    public final void unregister() throws SessionException
    {
        try
        {
            // If no service is bound, this throws and the caller gets a SessionException, with the
            // status already 0.
            sipService.unregister();
            super.unregister();
            mwiManager.reset();
        }
        catch (Exception e)
        {
            setStatus(0);
            throw new SessionException(e);
        }

        // The status ends at 0 on success and on failure alike.
        setStatus(0);
    }

    @Override
    protected final void notifySessionAttached()
    {
        // Read before the listeners run, as they may register with a port that depends on it.
        try
        {
            tunnelEnabled = sipService.isTunnelEnabled();
        }
        catch (Exception ignore)
        {
            // ignore
        }

        super.notifySessionAttached();
    }

    /**
     * Called by SipServiceConnection right after sipService is set, so the codec refresh can reach
     * the service. A SessionException from the base connect is swallowed.
     */
    protected final void onServiceBound()
    {
        try
        {
            // The codec priorities from the settings reach the service once it is bound.
            codecManager.refresh();
            super.connect();
        }
        catch (SessionException e)
        {
            // ignore
        }
    }

    @Override
    public final CallControl getCallManager()
    {
        return callsManager;
    }

    @Override
    public final CodecProvider getCodecProvider()
    {
        return codecManager;
    }

    @Override
    public final CallAudio getCallAudio()
    {
        return alertManager;
    }

    @Override
    public final ProfileHolder getCommandSink()
    {
        return sipLinkManager;
    }

    @Override
    public final MessageFilter getMessageFilter()
    {
        return messagesManager;
    }

    @Override
    public final MailboxSource getMailboxSource()
    {
        return mwiManager;
    }

    @Override
    public final boolean isTunnelEnabled()
    {
        // The cached value, false until notifySessionAttached has read it from the service.
        return tunnelEnabled;
    }
}

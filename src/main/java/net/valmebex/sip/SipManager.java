package net.valmebex.sip;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;

import com.jalvatra.sip.AbstractTransaction;
import com.jalvatra.sip.AccountProvider;
import com.jalvatra.sip.CallAudio;
import com.jalvatra.sip.CallFilter;
import com.jalvatra.sip.CallManager2;
import com.jalvatra.sip.MailboxSource;
import com.jalvatra.sip.ProfileHolder;
import com.jalvatra.sip.SessionException;
import com.jalvatra.sip.SipHeaders;
import com.jalvatra.sip.SipSession;

import net.valmebex.VippieApplication;
import net.valmebex.service.ISipService;
import net.valmebex.service.SipService;

public class SipManager extends AbstractTransaction
{
    protected final Context context;

    private BroadcastReceiver regStateReceiver = new RegStateReceiver(this);
    private ServiceConnection serviceConnection = new SipServiceConnection(this);

    private SipCallsManager callsManager;
    private SipCodecs codecManager;
    private SipAlertManager accountManager;
    private SipMessagesManager messagesManager;
    private PresenceManager presenceManager;
    private MwiManager mwiManager;
    private boolean registered;

    private static SipManager instance;
    static ISipService sipService;

    private SipManager(Context context)
    {
        this.context = context;

        callsManager = new SipCallsManager(context);
        codecManager = new SipCodecs();
        accountManager = new SipAlertManager(context);
        messagesManager = new SipMessagesManager();
        presenceManager = new PresenceManager();
        mwiManager = new MwiManager(context);
    }

    public static SipSession getInstance()
    {
        synchronized (SipManager.class)
        {
            if (instance == null)
            {
                instance = new SipManager(VippieApplication.getContext());
            }
        }

        return instance;
    }

    static ISipService getSipService()
    {
        return sipService;
    }

    @Override
    public final void reset()
    {
        if (isStarted())
        {
            onConnected();
        }
        else
        {
            callsManager.onStart(this);
            codecManager.onSessionChanged(this);
            accountManager.onSessionChanged(this);
            messagesManager.start(this);
            presenceManager.attachSession(this);

            final String className = SipService.class.getName();

            try
            {
                context.startService(new Intent(className));
            }
            catch (Exception ignore)
            {
                // ignore
            }

            context.bindService(new Intent(className), serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    @Override
    public final void connect(SipHeaders headers) throws SessionException
    {
        if (!isConnected())
        {
            try
            {
                sipService.register(headers.login, headers.password, headers.domain, headers.proxy, headers.displayName, headers.transport);
                super.connect(headers);
                mwiManager.startListening(this);
            }
            catch (Exception e)
            {
                setRegistrationState(0);
                throw new SessionException(e);
            }
        }
    }

    @Override
    public final void disconnect()
    {
        if (isStarted())
        {
            setRegistrationState(0);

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
                callsManager.onStop();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                codecManager.onStart();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                accountManager.onStart();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                messagesManager.stop();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                presenceManager.detachSession();
            }
            catch (Exception ignore)
            {
                // ignore
            }

            try
            {
                context.stopService(new Intent(SipService.class.getName()));
            }
            catch (Exception ignore)
            {
                // ignore
            }

            sipService = null;

            super.disconnect();
        }
    }

    @Override
    public final void register() throws SessionException
    {
        try
        {
            sipService.unregister();
            super.register();
            mwiManager.stopListening();
        }
        catch (Exception e)
        {
            setRegistrationState(0);
            throw new SessionException(e);
        }

        setRegistrationState(0);
    }

    @Override
    protected final void onConnected()
    {
        super.onConnected();

        context.registerReceiver(regStateReceiver, new IntentFilter("net.valmebex.REGSTATE_CHANGED"));

        try
        {
            registered = sipService.isRegistered();
        }
        catch (Exception ignore)
        {
            // ignore
        }
    }

    protected final void onServiceBound()
    {
        try
        {
            super.reset();
        }
        catch (SessionException e)
        {
            // ignore
        }
    }

    @Override
    public final CallManager2 getCallManager()
    {
        return callsManager;
    }

    @Override
    public final AccountProvider getAccountProvider()
    {
        return codecManager;
    }

    @Override
    public final CallAudio getScheduler()
    {
        return accountManager;
    }

    @Override
    public final ProfileHolder getCommandSink()
    {
        return presenceManager;
    }

    @Override
    public final CallFilter getCallFilter()
    {
        return messagesManager;
    }

    @Override
    public final MailboxSource getNetworkInfo()
    {
        return mwiManager;
    }

    @Override
    public final boolean isReady()
    {
        return registered;
    }
}

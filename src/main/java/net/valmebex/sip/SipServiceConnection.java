/*
 * Bridges the Android service binding to SipManager. On connect it stores the service interface in
 * SipManager's static field and starts the rest of the session setup; on an unexpected loss of the
 * service it runs a full disconnect.
 */
package net.valmebex.sip;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.jalvatra.log.Log;

import net.valmebex.service.SipServiceStub;

final class SipServiceConnection implements ServiceConnection
{
    final SipManager manager;

    SipServiceConnection(final SipManager manager)
    {
        this.manager = manager;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder binder)
    {
        // Set before onServiceBound, which needs the service for the codec refresh.
        SipManager.sipService = SipServiceStub.asInterface(binder);
        manager.onServiceBound();
    }

    @Override
    public final void onServiceDisconnected(ComponentName name)
    {
        Log.info("ISipService: Disconnected");
        // A lost service tears down the whole session, including releasing all calls and clearing
        // sipService.
        manager.disconnect();
    }
}

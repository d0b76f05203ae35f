/*
 * Forwards SIP session events to the dialer activity: disconnection, registration in progress
 * (which refreshes the screen content), and registration status codes. Attaching a session
 * triggers nothing.
 */
package net.valmebex.dialer;

import com.jalvatra.sip.SessionListener;
import com.jalvatra.sip.SipSession;

final class SessionStateListener implements SessionListener {

    final BaseDialerActivity activity;

    SessionStateListener(BaseDialerActivity act) {
        activity = act;
    }

    @Override
    public final void onDisconnected() {
        activity.onSessionDisconnected();
    }

    @Override
    public final void onRegistering() {
        activity.onRefreshContent();
    }

    @Override
    public final void onSessionAttached(SipSession session) {
        // empty
    }

    @Override
    public final void onStatusChanged(int code) {
        activity.onRegistrationStatus(code);
    }

}

/*
 * Session listener that reacts to two events. Attaching applies the stored account settings, and
 * status 200 dismisses the error dialog. Other status codes, disconnects and registering events
 * change nothing.
 */
package net.valmebex;

import com.jalvatra.sip.SessionListener;
import com.jalvatra.sip.SipSession;

/**
 * The application's session listener: registers the account once the session is attached, and
 * clears the registration error dialog when registration succeeds.
 */
final class SipStateListener implements SessionListener {

    SipStateListener() {}

    @Override
    public final void onDisconnected() {
        // empty
    }

    @Override
    public final void onStatusChanged(int code) {
        // 200 is the same code AbstractSession treats as registered, so the dialog is dismissed
        // exactly when isRegistered becomes true.
        if (code == 200) {
            VippieApplication.dismissError();
        }
    }

    @Override
    public final void onSessionAttached(SipSession session) {
        VippieApplication.applyAccountSettings();
    }

    @Override
    public final void onRegistering() {
        // empty
    }
}

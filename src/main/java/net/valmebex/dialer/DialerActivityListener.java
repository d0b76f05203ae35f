/*
 * Listener tied to a DialerActivity, kept in a field; it declares no callbacks of its own.
 */
package net.valmebex.dialer;

import net.valmebex.service.xmpp.PresenceMarker;

/**
 * <code>PresenceMarker</code> listener class.
 */
final class DialerActivityListener implements PresenceMarker {
    final DialerActivity activity;

    DialerActivityListener(DialerActivity activity) {
        this.activity = activity;
    }
}

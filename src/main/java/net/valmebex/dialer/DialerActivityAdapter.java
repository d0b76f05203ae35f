package net.valmebex.dialer;

import net.valmebex.service.xmpp.DefaultContact;

/**
 *  <code>DefaultContact</code> subclass bound to the dialer activity.
 */
final class DialerActivityAdapter extends DefaultContact {
    final DialerActivity activity;

    /**
     * Binds to one dialer activity for the adapter's whole lifetime.
     */
    DialerActivityAdapter(DialerActivity activity) {
        this.activity = activity;
    }
}

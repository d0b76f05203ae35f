package net.valmebex.messages;

import net.valmebex.service.xmpp.DefaultContact;

/**
 * Contact adapter bound to its XmppBinder; it overrides nothing from its base.
 */
final class XmppAdapter extends DefaultContact {
    final XmppBinder owner;

    XmppAdapter(XmppBinder owner) {
        this.owner = owner;
    }
}

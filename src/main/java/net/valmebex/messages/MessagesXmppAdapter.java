package net.valmebex.messages;

import net.valmebex.service.xmpp.DefaultContact;

/**
 * Contact adapter bound to one messages screen; it overrides nothing from its base.
 */
final class MessagesXmppAdapter extends DefaultContact {
    final MessagesActivity activity;

    MessagesXmppAdapter(MessagesActivity activity) {
        this.activity = activity;
    }
}

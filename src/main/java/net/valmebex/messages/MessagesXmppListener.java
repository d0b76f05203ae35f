package net.valmebex.messages;

import net.valmebex.service.xmpp.PresenceMarker;

/**
 * Presence marker bound to one messages screen; it adds no members of its own.
 */
final class MessagesXmppListener implements PresenceMarker {
    final MessagesActivity activity;

    MessagesXmppListener(MessagesActivity activity) {
        this.activity = activity;
    }
}

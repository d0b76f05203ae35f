package net.valmebex.messages;

import net.valmebex.service.xmpp.PresenceMarker;

final class ThreadsXmppListener implements PresenceMarker {
    final MsgThreadsActivity activity;

    ThreadsXmppListener(MsgThreadsActivity activity) {
        this.activity = activity;
    }
}

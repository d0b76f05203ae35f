/*
 * Supplies a fresh Presence with an empty jid and status on each call.
 */
package net.valmebex.service.xmpp;

public final class EmptyPresenceSource
implements PresenceSource
{
    public final Presence getPresence() {
        return new Presence("", "");
    }
}

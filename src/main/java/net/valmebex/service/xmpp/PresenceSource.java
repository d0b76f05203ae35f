/*
 * Defines a single method that hands out a Presence object.
 */
package net.valmebex.service.xmpp;

public abstract interface PresenceSource
{
    public abstract Presence getPresence();
}

/*
 * Defines a single method that returns a PresenceSource to callers.
 */
package net.valmebex.service.xmpp;

public abstract interface PresenceSourceProvider
{
    public abstract PresenceSource getPresenceSource();
}

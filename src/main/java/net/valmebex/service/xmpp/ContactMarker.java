/*
 * Declares an empty interface that classes implement as a marker type.
 */
package net.valmebex.service.xmpp;

public abstract interface ContactMarker
{
}

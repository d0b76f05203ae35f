/*
 * Provides a member-less class that implements the ContactMarker interface.
 */
package net.valmebex.service.xmpp;

public class DefaultContact
implements ContactMarker
{
}

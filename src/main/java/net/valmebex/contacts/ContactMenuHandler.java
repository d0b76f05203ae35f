/*
 * Merges action and context-menu callbacks into a single handler type.
 */
package net.valmebex.contacts;

public interface ContactMenuHandler extends ContactActionListener, ContactMenuCallbacks
{
}

/*
 * Empty final class with no members or behaviour.
 */
package net.valmebex.messages;

public final class MessageUtils {
}

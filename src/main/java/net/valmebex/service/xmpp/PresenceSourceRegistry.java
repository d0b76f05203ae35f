/*
 * Serves as a process-wide singleton provider whose getPresenceSource returns one shared
 * EmptyPresenceSource, created once in the static initializer.
 */
package net.valmebex.service.xmpp;

public final class PresenceSourceRegistry
implements PresenceSourceProvider
{
    private static final PresenceSourceRegistry instance = new PresenceSourceRegistry();
    private static final XmppAccount emptyAccount;
    private static final PresenceSource emptySource;

    static
    {
        emptyAccount = new XmppAccount();
        emptySource = new EmptyPresenceSource();
    }

    public static PresenceSourceProvider getInstance()
    {
        return instance;
    }

    /**
     * Returns the same object on each call, so all callers share it.
     */
    public final PresenceSource getPresenceSource() { return emptySource; }
}

package net.valmebex.messages;

/**
 * Holds one XMPP contact adapter, created together with the binder.
 */
public final class XmppBinder {
    private final XmppAdapter adapter = new XmppAdapter(this);
}

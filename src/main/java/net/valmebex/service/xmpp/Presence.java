/*
 * Holds a contact's jid, its bare form without the resource, a presence code that starts at -1 and
 * a status text, read through getters and a one-line toString.
 */
package net.valmebex.service.xmpp;

public final class Presence
{
    private String jid;
    private String bareJid;
    private int presence;
    private String status;

    public Presence(String jid, String status)
    {
        this.jid = jid;
        // Strip the resource part ("/...") to get the bare JID.
        int index = jid.lastIndexOf('/');
        // Example: "a@b/phone" gives index 3 and bare jid "a@b"; a null jid throws
        // NullPointerException at lastIndexOf.
        bareJid = (index >= 0 ? jid.substring(0, index) : jid);
        presence = -1;
        this.status = status;
    }

    public final int getPresence() {
        return presence;
    }

    public final String getStatus() {
        return status;
    }

    public final String toString() {
        return String.format("jid: %s presence: %d status: %s", new Object[] { jid, Integer.valueOf(presence), status });
    }
}

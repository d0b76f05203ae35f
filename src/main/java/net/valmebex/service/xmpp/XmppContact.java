/*
 * Represents a contact identified by its jid, with a display name, a group and a database id, that
 * can travel through an Android Parcel. The public constructors chain down to the private
 * four-argument one, which rejects a null jid and sets the id to -1. writeToParcel and
 * readFromParcel must keep the same field order, because XmppContactCreator rebuilds a contact by
 * calling readFromParcel on a placeholder.
 */
package net.valmebex.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

public class XmppContact
implements Parcelable, Cloneable
{
    /**
     * Android looks up this static CREATOR field to turn parcels back into contacts.
     */
    public static final Parcelable.Creator CREATOR = new XmppContactCreator();
    private long databaseId;
    private String jid;
    private String displayName;
    private String group;

    // The database id argument is not used; new contacts always start with -1.
    private XmppContact(long databaseId, String jid, String displayName, String group) {
        if(jid == null)
        {
            throw new NullPointerException();
        }
        this.databaseId = -1L;
        this.jid = jid;
        this.displayName = displayName;
        this.group = group;
    }

    public XmppContact(String jid)
    {
        // Example: new XmppContact("a@b") passes through the two-argument constructor and ends
        // with a null display name and an empty group.
        this(jid, null, (byte) 0);
    }

    private XmppContact(String jid, String displayName) {
        this(-1L, jid, displayName, "");
    }

    public XmppContact(String jid, String displayName, byte ignored) {
        this(jid, displayName);
    }

    public final String getJid()
    {
        return jid;
    }

    public final String getDisplayName() {
        return displayName;
    }

    public final String getGroup() {
        return group;
    }

    public int describeContents() {
        return 0;
    }

    public boolean equals(Object obj)
    {
        if(obj == null)
        {
            return false;
        }
        if(!(obj instanceof XmppContact))
        {
            return false;
        }
        if(obj == this)
        {
            return true;
        }
        XmppContact contact = (XmppContact)obj;
        // Equality uses only the jid, so two contacts with different names or groups are equal;
        // hashCode follows the same rule.
        return jid.equals(contact.jid);
    }

    @Override
    public int hashCode()
    {
        return jid.hashCode();
    }

    @Override
    public String toString() {
        return String.format("jid: %s name: %s", new Object[] { this.jid, this.displayName });
    }

    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(databaseId);
        dest.writeString(jid);
        dest.writeString(displayName);
        dest.writeString(group);
    }

    protected final void readFromParcel(Parcel src) {
        databaseId = src.readLong();
        jid = src.readString();
        displayName = src.readString();
        group = src.readString();
    }
}

/*
 * Rebuilds XmppContact objects from a Parcel for Android's Parcelable machinery.
 */
package net.valmebex.service.xmpp;

import android.os.Parcel;
import android.os.Parcelable;

final class XmppContactCreator
implements Parcelable.Creator
{
    public final Object createFromParcel(Parcel src)
    {
        // The empty jid passes the null check; readFromParcel then overwrites every field.
        XmppContact contact = new XmppContact("");
        contact.readFromParcel(src);
        return contact;
    }

    public final Object[] newArray(int size)
    {
        return new XmppContact[size];
    }
}

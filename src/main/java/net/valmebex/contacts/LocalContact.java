package net.valmebex.contacts;

import com.jalvatra.contacts.ContactRecord;

/**
 * ContactRecord whose id and name are set from within this package.
 */
public final class LocalContact extends ContactRecord {

    LocalContact() {
    }

    static void addNumber(LocalContact contact, String number, int type) {
        contact.addField(number, type);
    }

    /**
     * The handle is kept as a pending field, apart from the numbers.
     */
    static void addImHandle(LocalContact contact, String handle, int type) {
        contact.addPendingField(handle, type);
    }

    final void setContactId(long id) {
        this.id = id;
    }

    final void setDisplayName(String name) {
        this.name = name;
    }

}

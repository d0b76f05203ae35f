package net.valmebex.contacts;

import com.jalvatra.contacts.ContactRecord;

/**
 * ContactRecord whose id and name are set from within this package.
 */
public final class LocalContact extends ContactRecord {

    LocalContact() {
    }

    static void forwardLoad(LocalContact contact, String number, int type) {
        contact.addField(number, type);
    }

    /**
     * Despite the parameter name, the value is stored as a login.
     */
    static void forwardStore(LocalContact contact, String number, int type) {
        contact.addPendingField(number, type);
    }

    final void setContactId(long id) {
        this.id = id;
    }

    final void setDisplayName(String name) {
        this.name = name;
    }

}

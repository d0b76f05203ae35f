/*
 * Two launch modes for the contacts screen, carried in an intent extra under their enum name.
 */
package net.valmebex.contacts;

import android.content.Intent;

/**
 * How ContactsActivity was started: NORMAL lists and calls, PICK_PHONE_NUMBER returns the chosen
 * number to the caller. The mode travels in the starting intent.
 */
public enum ContactMode {
    NORMAL, PICK_PHONE_NUMBER;

    private static final String EXTRA_MODE = "contact_mode";

    /**
     * @return the mode written by writeTo, NORMAL when the intent carries none
     */
    public static ContactMode fromIntent(Intent intent) {
        String name = intent == null ? null : intent.getStringExtra(EXTRA_MODE);
        // A null intent or a missing extra gives NORMAL; an unknown name makes valueOf throw
        // IllegalArgumentException.
        return name == null ? NORMAL : valueOf(name);
    }

    public void writeTo(Intent intent) {
        intent.putExtra(EXTRA_MODE, name());
    }
}

/*
 * Connects the dialer's dialpad to the activity. Every number change, whatever its cause,
 * refilters the contacts list, and a long press on key one dials the voice number through
 * dialVoiceNumber.
 */
package net.valmebex.dialer;

import net.valmebex.dialer.widget.DialpadInputListener;

final class DialpadListener implements DialpadInputListener {

    final DialerActivity activity;

    DialpadListener(DialerActivity act) {
        activity = act;
    }

    @Override
    public final void onNumberChanged(String phoneNumber, int cause) {
        activity.contactsList.filter(phoneNumber);
    }

    @Override
    public final void onKeyOneLongPress() {
        activity.dialVoiceNumber();
    }
}

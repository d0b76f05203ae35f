/*
 * Sends digits typed on the in-call dialpad to the call manager's foreground call as DTMF. Only
 * changes reported with cause 0 send anything. Only the last character of the number is sent, so
 * each key press sends one tone. A long press on key one does nothing.
 */
package net.valmebex.dialer;

import com.jalvatra.sip.ManagerException;

import net.valmebex.dialer.widget.DialpadInputListener;

final class DtmfListener implements DialpadInputListener {

    final CallingActivity activity;

    DtmfListener(CallingActivity act) {
        activity = act;
    }

    @Override
    public final void onNumberChanged(String number, int cause) {
        int length;

        // For example, a change to 123 sends 3. A ManagerException from the call manager is caught
        // and not reported.
        if (cause == 0) {
            try {
                length = number.length();
                // Sends the last entered digit to the active call.
                activity.getCallManager().sendDtmf(activity.getCallManager().getForegroundCall(),
                        number.substring(length - 1, length));
            } catch (ManagerException e) {
            }
        }
    }

    @Override
    public final void onKeyOneLongPress() {
        // empty
    }
}

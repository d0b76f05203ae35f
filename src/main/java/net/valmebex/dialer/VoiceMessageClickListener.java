/*
 * Handles the positive button of DialerActivity's new voice-message prompt by dialling the voice
 * number.
 */
package net.valmebex.dialer;

import android.content.DialogInterface;

final class VoiceMessageClickListener implements DialogInterface.OnClickListener {

    final DialerActivity activity;

    VoiceMessageClickListener(DialerActivity act) {
        activity = act;
    }

    @Override
    public final void onClick(DialogInterface dialog, int button) {
        activity.dialVoiceNumber();
        // Once the reference is cleared, a later showNewVoiceMessageDialog or onMailboxCleared has
        // no dialog to cancel.
        activity.voiceMessageDialog = null;
    }

}

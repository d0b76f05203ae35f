package net.valmebex.dialer;

import net.valmebex.dialer.widget.VideoStatusListener;

final class DialpadListener implements VideoStatusListener {

    final DialerActivity activity;

    DialpadListener(DialerActivity act) {
        activity = act;
    }

    @Override
    public final void onProgress(String phoneNumber, int position) {
        activity.contactsList.filter(phoneNumber);
    }

    @Override
    public final void onFinished() {
        activity.dialVoiceNumber();
    }
}

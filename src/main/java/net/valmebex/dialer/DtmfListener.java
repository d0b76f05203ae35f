package net.valmebex.dialer;

import com.jalvatra.sip.ManagerException;

import net.valmebex.dialer.widget.VideoStatusListener;

final class DtmfListener implements VideoStatusListener {

    final CallingActivity activity;

    DtmfListener(CallingActivity act) {
        activity = act;
    }

    @Override
    public final void onProgress(String number, int position) {
        int length;

        if (position == 0) {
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
    public final void onFinished() {
        // empty
    }
}

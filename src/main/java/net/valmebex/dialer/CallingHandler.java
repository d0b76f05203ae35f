/*
 * Runs call removal on this handler's thread: a message whose what is 1 and whose obj is the call
 * makes the activity remove that call. Other codes are ignored.
 */
package net.valmebex.dialer;

import android.os.Handler;
import android.os.Message;

import com.jalvatra.sip.CallInfo;

final class CallingHandler extends Handler {

    final CallingActivity activity;

    CallingHandler(CallingActivity act) {
        activity = act;
    }

    @Override
    public final void handleMessage(Message msg) {
        CallInfo call;

        switch (msg.what) {
            case 1:
                call = (CallInfo) msg.obj;

                activity.removeCall(call);
                break;
        }
    }
}

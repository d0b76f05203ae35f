/*
 * Handler that finishes its splash activity when message 0 arrives. Every message, including 0,
 * then reaches the base Handler's handling, because case 0 continues into the default branch.
 */
package net.valmebex.dialer;

import android.os.Handler;
import android.os.Message;

/**
 *  Finishes the splash activity on message 0.
 */
final class SplashHandler extends Handler {
    final SplashActivity activity;

    SplashHandler(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.finish();
            default:
                super.handleMessage(msg);
                break;
        }
    }
}

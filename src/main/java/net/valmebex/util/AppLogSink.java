/*
 * Maps the two LogSink levels to Log.i and Log.w, under one tag so that all library output can be
 * filtered together.
 */
package net.valmebex.util;

import com.jalvatra.log.LogSink;

/**
 * Sends the library's log messages to android.util.Log.
 */
public class AppLogSink implements LogSink {
    private static final String TAG = "Softphone";

    @Override
    public void info(String text) {
        android.util.Log.i(TAG, text);
    }

    @Override
    public void warn(String text) {
        android.util.Log.w(TAG, text);
    }
}

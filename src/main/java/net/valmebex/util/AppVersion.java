/*
 * Static helpers with no state. getVersionName turns any failure into an empty string, and
 * needsWorkaround always returns false.
 */
package net.valmebex.util;

import android.content.Context;
import android.os.Build;

import net.valmebex.VippieApplication;

/**
 * Version of the app and of the platform it runs on.
 */
public final class AppVersion {

    private AppVersion() {
    }

    /**
     * The manifest's versionName, or "" when the package cannot be read.
     */
    public static String getVersionName() {
        try {
            final Context context = VippieApplication.getContext();
            // versionName can be null when the manifest sets none; that also gives "".
            final String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (Exception e) {
            return "";
        }
    }

    public static int getSdkVersion() {
        return Build.VERSION.SDK_INT;
    }

    /**
     * Whether call audio must run in media mode (normal audio mode, quieter microphone). No
     * platform the app supports needs it: they all route voice-call audio in call mode.
     */
    public static boolean needsWorkaround() {
        return false;
    }
}

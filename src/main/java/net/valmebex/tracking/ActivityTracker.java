/*
 * Static hooks that take a screen's Context; the private constructor keeps the class from being
 * instantiated.
 */
package net.valmebex.tracking;

import android.content.Context;

/**
 * Hook for usage tracking of screens. Nothing is collected or sent: both calls do nothing.
 */
public final class ActivityTracker {

	private ActivityTracker() {
	}

	public static void activityCreated(Context context) {
	}

	public static void activityDestroyed(Context context) {
	}
}

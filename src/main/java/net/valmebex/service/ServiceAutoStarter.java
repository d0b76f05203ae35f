/*
 * Starts SIP on any broadcast it receives when auto-start is enabled in settings, and otherwise
 * ends the process with exit status 0.
 */
package net.valmebex.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.valmebex.VippieApplication;

public class ServiceAutoStarter extends BroadcastReceiver {
	@Override
	public void onReceive(final Context context, final Intent intent) {
		if (VippieApplication.getSettings().isAutoStartEnabled()) {
			VippieApplication.startSip();
		} else {
			System.exit(0);
		}
	}
}

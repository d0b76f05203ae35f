package net.valmebex.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.jalvatra.account.AccountSettings;
import com.jalvatra.log.Log;

import net.valmebex.VippieApplication;
import net.valmebex.service.pjsip.PJSIPManager;
import net.valmebex.service.pjsip.PJSIPServiceStub;
import net.valmebex.service.pjsip.SipException;

public class SipService extends Service {

	private final PJSIPServiceStub binder = new PJSIPServiceStub();
	/**
	 * Static, so it outlives a single service instance within the process and stops PJSIP from
	 * being initialised twice.
	 */
	private static boolean started = false;

	@Override
	public IBinder onBind(Intent intent) {
		String message = "SipService: onBind: " + intent;
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// The context is set on every creation, before any PJSIP call.
		PJSIPManager.setContext(this);

		try {
			if (!started) {
				// Settings are loaded, validated, applied and reset before PJSIP starts. started
				// is set only after initialize succeeds, so a failed start is retried on the next
				// creation, and no broadcast is sent. The broadcast is limited to this package, so the
				// manifest's receiver gets it.
				AccountSettings settings = VippieApplication.getSettings();
				settings.load();
				settings.validate();
				settings.apply();
				VippieApplication.resetSettings();
			
				PJSIPManager.initialize(null);
				started = true;
				this.sendBroadcast(new Intent("net.valmebex.SERVICE_INITED").setPackage(getPackageName()));
			} else {
				Log.info("SipService: Already inited");
			}
		} catch (SipException e) {
			// ignored
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			PJSIPManager.shutdown();
			// Cleared only when shutdown succeeds. After a failed shutdown the next onCreate skips
			// initialisation.
			started = false;
		} catch (SipException e) {
			// ignored
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String message = "SipService: onStartCommand: " + intent;
		// START_STICKY asks the system to recreate the service after it is killed.
		return Service.START_STICKY;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		String message = "SipService: onUnbind: " + intent;
		return super.onUnbind(intent);
	}
}

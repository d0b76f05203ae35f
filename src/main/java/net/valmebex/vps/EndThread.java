/*
 * Sends the end command on its own thread, then forgets the guid, stops polling and reports
 * onCallEnded, which re-enables the activity's controls. Without a guid it stops any checker and
 * reports onError(null) instead.
 */
package net.valmebex.vps;

import java.net.URL;

final class EndThread extends Thread {

	final CallbackService service;

	EndThread(CallbackService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		URL url = service.buildEndUrl();
		if (url != null) {
			CallbackService.fetchResult(url);
			// Forget the guid after ending the call.
			service.guid = null;

			if (service.statusChecker != null) {
				service.statusChecker.stop();
			}

			if (service.listener != null) {
				service.listener.onCallEnded();
			}
		}  else {
			if (service.statusChecker != null) {
				service.statusChecker.stop();
			}
			if (service.listener != null) {
				service.listener.onError(null);
			}
		}
	}
}

/*
 * Sends the hang-up command on its own thread, then stops and drops the status checker and reports
 * onHangUp; the guid stays, so isActive remains true until the end command runs. Without a guid it
 * reports onError(null).
 */
package net.valmebex.vps;

import java.net.URL;

final class HangUpThread extends Thread {

	final CallbackService service;

	HangUpThread(CallbackService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		URL url = service.buildHangUpUrl();
		if (url != null) {
			CallbackService.fetchResult(url);

			if (service.statusChecker != null) {
				service.statusChecker.stop();
			}
			service.statusChecker = null;

			if (service.listener != null) {
				service.listener.onHangUp();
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

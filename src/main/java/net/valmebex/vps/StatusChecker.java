/*
 * Polls the server every half second for the status of the current session and reports each code's
 * message through the service listener; codes 4 and 2 also end the server session. It stops when
 * stop is called, or reports onError(null) and stops when no status URL can be built or no reply
 * is parsed.
 */
package net.valmebex.vps;

import java.net.URL;

import com.jalvatra.log.Log;

/**
 * A thread polling server for call status.
 */
final class StatusChecker implements Runnable {
	final CallbackService service;

	/**
	 * Volatile, so a stop from HangUpThread, EndThread or ConnectThread is seen by the polling
	 * thread.
	 */
	private volatile boolean running = true;

	StatusChecker(CallbackService service) {
		this.service = service;
	}

	public final void stop() {
		running = false;
	}

	@Override
	public final void run() {
		URL url = null;
		CallbackResult rs = null;
		while (true) {
			try {
				Thread.sleep(500);
			} catch (InterruptedException e) { }
			// Checked after the sleep, so a stop takes effect within about 500 ms and before
			// another request.
			if (!running) {
				break;
			}
			url = service.buildStatusUrl();
			if (url != null) {
				rs = CallbackService.fetchResult(url);
				if (rs != null) {
					String statusMessage;
					int code = rs.code;
					switch (code) {
					case 105:
						// Status 105 is not reported.
						break;
					default:
						statusMessage = ResultMessages.getStatusMessage(code); 
						if (service.listener != null) {
							service.listener.onStatus(statusMessage);
						}
					}
					switch (code) {
					// Handle "Hang up".
					case 4:
						// Handle "Login incorrect".
					case 2:
						// End the session on the server.
						service.endSession();
					}
				} else {
					Log.warn("Callback: StatusChecker: unexpected thread exit: rs==null");
					// The loop ends after the next sleep, when this flag is read.
					running = false;

					if (service.statusChecker != null) {
						service.statusChecker.stop();
					}

					if (service.listener != null) {
						service.listener.onError(null);
					}
				}
			} else {
				Log.warn("Callback: StatusChecker: unexpected thread exit: url==null");
				running = false;
				if (service.statusChecker != null) {
					service.statusChecker.stop();
				}
				if (service.listener != null) {
					service.listener.onError(null);
				}
			}
		}
	}
}

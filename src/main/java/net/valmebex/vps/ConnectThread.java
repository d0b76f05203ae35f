/*
 * Performs one accept request off the UI thread: it stores the credentials on the shared
 * CallbackService, sends a login or connect command, and reports the reply through the service
 * listener. A login is chosen when there is no guid or when the user name or password differs from
 * the stored one; a guid still held is ended first. Codes 100 and 103 start a StatusChecker on a
 * new thread, and anything else stops polling and reports an error.
 */
package net.valmebex.vps;

import java.net.URL;

final class ConnectThread extends Thread {

	final CallbackService service;
	final String login;
	final String password;
	final String srcNumber;
	final String dstNumber;
	final int type;

	ConnectThread(CallbackService service, String login, String password,
			String srcNumber, String dstNumber, int type) {

		this.service = service;
		this.login = login;
		this.password = password;
		this.srcNumber = srcNumber;
		this.dstNumber = dstNumber;
		this.type = type;
	}

	@Override
	public final void run() {
		boolean credentialsChanged = false;
		URL url = null;

		// Update service to contain up-to-date info to perform login.
		if (service.login == null || !service.login.equals(login)) {
			credentialsChanged = true;
			service.login = login;
		}
		if (service.password == null || !service.password.equals(password)) {
			credentialsChanged = true;
			service.password = password;
		}

		// Build the URL to access service with.
		if (service.guid == null || credentialsChanged) {
			if (service.guid != null) {
				// We have current guid, cancel its use before logging in again.
				CallbackService.fetchResult(service.buildEndUrl());
				service.guid = null;
				if (service.statusChecker != null) {
					service.statusChecker.stop();
				}
			}
			url = service.buildLoginUrl(login, password, srcNumber, dstNumber, type);
		} else {
			url = service.buildConnectUrl(srcNumber, dstNumber, type);
		}

		if (url != null) {
			CallbackResult rs = CallbackService.fetchResult(url);
			if (rs != null) {
				// Only a login reply fills the guid, and a connect reply leaves the current one; a
				// login reply without a guid element leaves it null.
				if (service.guid == null) {
					service.guid = rs.guid;
				}
				int code = rs.code;

				if (code == 103 || code == 100) {
					// Login succeeded or connection initiated.
					if (service.listener != null) {
						service.listener.onConnected();
					}
					service.statusChecker = new StatusChecker(service);
					new Thread(service.statusChecker).start();
				} else {
					if (service.statusChecker != null) {
						service.statusChecker.stop();
					}
					if (service.listener != null) {
						service.listener.onError(ResultMessages.getStatusMessage(code));
					}
				}
			} else {
				if (service.statusChecker != null) {
					service.statusChecker.stop();
				}
				if (service.listener != null) {
					service.listener.onError(null);
				}
			}
		} else {
			if (service.statusChecker != null) {
				service.statusChecker.stop();
			}
			if (service.listener != null) {
				service.listener.onError(null);
			}
		}
	}
}

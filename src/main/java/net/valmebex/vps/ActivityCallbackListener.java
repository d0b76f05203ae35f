/*
 * Forwards CallbackService events, which arrive on worker threads, to the activity's handler as
 * messages so CallbackHandler applies them on the handler's thread. Codes 1 to 5 mean status,
 * connected, hang up, call ended and error; status and error carry their text in obj.
 */
package net.valmebex.vps;

final class ActivityCallbackListener implements CallbackListener {

	final CallbackActivity activity;

	ActivityCallbackListener(CallbackActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onConnected() {
		activity.handler.sendEmptyMessage(2);
	}

	@Override
	public final void onStatus(String message) {
		activity.handler.sendMessage(activity.handler.obtainMessage(1, message));
	}

	@Override
	public final void onHangUp() {
		activity.handler.sendEmptyMessage(3);
	}

	@Override
	public final void onError(String message) {
		activity.handler.sendMessage(activity.handler.obtainMessage(5, message));
	}

	@Override
	public final void onCallEnded() {
		activity.handler.sendEmptyMessage(4);
	}
}

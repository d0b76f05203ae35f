/*
 * Events that CallbackService's worker threads report, called on those threads rather than on the
 * UI thread.
 */
package net.valmebex.vps;

public interface CallbackListener {
	public void onConnected	();
	public void onStatus	(String message);
	public void onHangUp	();
	public void onError		(String message);
	public void onCallEnded	();
}

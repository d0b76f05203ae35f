package com.jalvatra.sip;

public interface CallListener {
	/**
	 * CallEventDispatcher forwards each of these to the matching CallManager notification.
	 */
	public void onStateTransition(SipCall call);
	public void onStateChanged(SipCall call, int state);
	public void onInfoChanged(SipCall call, String answered);
	public void onMediaChanged(SipCall call, int level);
}

/*
 * Receives a call's state transitions, media state changes, sent DTMF digits and video mode
 * changes.
 */
package com.jalvatra.sip;

public interface CallListener {
	public void onStateTransition(SipCall call);
	public void onMediaStateChanged(SipCall call, int mediaState);
	public void onDtmfSent(SipCall call, String digits);
	public void onVideoModeChanged(SipCall call, int videoMode);
}

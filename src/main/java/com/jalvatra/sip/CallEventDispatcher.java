/*
 * Relays one call's events to its CallManager. State 5 ends the call, 3 reports ringing and 4
 * reports connection; any other state is ignored. Video mode, DTMF and media state events pass
 * straight to the matching notify method.
 */
package com.jalvatra.sip;

final class CallEventDispatcher implements CallListener {
	final CallManager callManager;

	CallEventDispatcher(CallManager callManager) {
		this.callManager = callManager;
	}

	public final void onStateTransition(SipCall call) {
		switch(call.getState()) {
		case 5:
			callManager.endCall(call);
			break;
		case 3:
			callManager.notifyCallRinging(call);
			break;
		case 4:
			callManager.notifyCallConnected(call);
			break;
		}
	}

	public final void onVideoModeChanged(SipCall call, int videoMode) {
		callManager.notifyVideoModeChanged(call, videoMode);
	}

	public final void onDtmfSent(SipCall call, String digits) {
		callManager.notifyDtmfSent(call, digits);
	}

	public final void onMediaStateChanged(SipCall call, int state) {
		callManager.notifyMediaStateChanged(call, state);
	}
}

package com.jalvatra.sip;

final class CallEventDispatcher implements CallListener {
	final CallManager callManager;

	CallEventDispatcher(CallManager callManager) {
		this.callManager = callManager;
	}

	/**
	 * Only states 5, 3 and 4 reach the manager here; any other state is ignored. State 5 goes to
	 * endCall, which detaches this dispatcher from the call.
	 */
	public final void onStateTransition(SipCall call) {
		switch(call.getState()) {
		case 5:
			callManager.endCall(call);
			break;
		case 3:
			callManager.notifyCallHeld(call);
			break;
		case 4:
			callManager.notifyCallRinging(call);
			break;
		}
	}

	public final void onMediaChanged(SipCall call, int level) {
		callManager.notifyCallMediaChanged(call, level);
	}

	public final void onInfoChanged(SipCall call, String tag) {
		callManager.notifyCallInfoChanged(call, tag);
	}

	public final void onStateChanged(SipCall call, int state) {
		callManager.notifyCallStateChanged(call, state);
	}
}

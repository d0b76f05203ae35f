/*
 * Receives every call manager event through its own method, so an implementer must define all
 * thirteen even when only a few matter, as CallHandler does with empty bodies.
 */
package com.jalvatra.sip;

/**
 * Callbacks added through CallControl.addCallListener and removed with removeCallListener.
 */
public interface CallManagerListener
{
	void onConferenceCreated(Conference conference);

	void onCallAdded(CallInfo call);

	void onDtmfSent(CallInfo call, String digits);

	void onCallMediaStateChanged(CallInfo call, int mediaState);

	void onCallReplaced(CallInfo oldCall, CallInfo newCall);

	void onConferenceRemoved(Conference conference);

	void onIncomingCall(CallInfo call);

	void onCallTransferTo(CallInfo call, String number);

	void onCallVideoModeChanged(CallInfo call, int videoMode);

	void onCallRinging(CallInfo call);

	void onCallConnected(CallInfo call);

	void onCallEnded(CallInfo call);

	void onForegroundCallChanged(CallInfo call);
}

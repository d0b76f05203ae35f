package com.jalvatra.sip;

/**
 * Callbacks added through CallControl.addCallListener and removed with removeCallListener.
 */
public interface CallManagerListener
{
	void onConferenceChanged(Conference conference);

	void onCallAdded(CallInfo call);

	void onCallInfoChanged(CallInfo call, String oldStatusText);

	void onCallStateChanged(CallInfo call, int rawState);

	void onCallReplaced(CallInfo oldCall, CallInfo newCall);

	void onConferenceRemoved(Conference to);

	void onCallRemoved(CallInfo call);

	void onCallTransferTo(CallInfo call, String oldDisplayName);

	void onCallMediaChanged(CallInfo call, int rawState);

	void onCallHeld(CallInfo call);

	void onCallRinging(CallInfo call);

	void onCallAnswered(CallInfo call);

	void onCallEnded(CallInfo call);
}

/*
 * Contract of the call manager. It holds the current calls, reached by index through getCallAt,
 * exposes one foreground call, and reports events to the CallManagerListener objects added here.
 * joinCalls, joinConnectedCalls, bridgeCalls and splitConference move calls into and out of
 * conferences, and setHeld and transferCall act on a single call.
 */
package com.jalvatra.sip;

import java.util.List;

/**
 * Operations that change calls declare ManagerException. The count and lookup queries and the
 * listener methods do not.
 */
public interface CallControl
{
	void splitConference(Conference conference) throws ManagerException;

	void hangUpCall(CallInfo call) throws ManagerException;

	void bridgeCalls(CallInfo callA, CallInfo callB) throws ManagerException;

	void sendDtmf(CallInfo call, String digits) throws ManagerException;

	void answerCall(CallInfo call, boolean video) throws ManagerException;

	void addCallListener(CallManagerListener listener);

	void dialNumber(String number, int callerId) throws ManagerException;

	/**
	 * Takes an untyped List, so element types are not checked at compile time.
	 */
	void joinCalls(List calls) throws ManagerException;

	CallInfo getCallAt(int index);

	void setForegroundCall(CallInfo call) throws ManagerException;

	void transferCall(CallInfo call, String number) throws ManagerException;

	void setHeld(CallInfo call, boolean held) throws ManagerException;

	void removeCallListener(CallManagerListener listener);
	/**
	 * Gets number of calls in manager.
	 *
	 * @return Number of calls in manager.
	 */
	int getCallCount();

	/**
	 * Gets active count.
	 *
	 * @return Active count.
	 */
	int getActiveCount();

	int getVideoCallCount();

	CallInfo getForegroundCall();

	/**
	 * Read canAddCall together with getCallLimit and removeEndedCalls: ended calls count against
	 * the limit until they are removed.
	 */
	boolean canAddCall();

	void joinConnectedCalls() throws ManagerException;

	/**
	 * Drops the calls that have already ended, so that they no longer count against the limit.
	 */
	void removeEndedCalls();

	/**
	 * Gets number of calls that this manager allows to handle at the same time.
	 *
	 * @return Number of calls allowed.
	 */
	int getCallLimit();

}

package com.jalvatra.sip;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * calls holds the top-level calls and conferences; conferences are also kept in conferences. All
 * lists are unsynchronized and iterated in place, so a listener that adds or removes listeners
 * during a notification causes ConcurrentModificationException.
 */
public abstract class CallManager implements CallControl {
	private List listeners;
	private List calls;
	private List conferences;
	private CallListener dispatcher;
	private CallInfo primaryCall;
	private SipSession session;

	protected CallManager() {
		dispatcher = new CallEventDispatcher(this);
		calls = new LinkedList();
		conferences = new LinkedList();
		listeners = new LinkedList();
	}

	private SipCall callAt(int index) {
		return (SipCall) calls.get(index);
	}

	protected abstract SipCall createCall(int type);

	/**
	 * Returns null once calls.size() reaches getCallLimit(), so callers must check. number must
	 * not be null. The call joins calls but is neither made primary nor announced.
	 */
	public final SipCall newCall(String number, int type, int direction) {
		if(!canAddCall()) {
			return null;
		}

		SipCall call = createCall(type);

		call.setListener(dispatcher);
		call.setTag(number);
		call.setRemoteNumber(SipUriParser.extractUser(number));

		String localNumber;
		int position = number.indexOf("<sip:");

		// the quoted display name in front of the SIP URI
		if(position > 0) {
			localNumber = number.substring(0, position);

			// With no quote, indexOf gives -1, so start becomes 0 and the closing quote is
			// searched from the beginning. "\"Bob\" <sip:100@h>" gives a local number of Bob. A
			// URI at position 0 gives null.
			int start = localNumber.indexOf('\"') + 1;
			int end;

			if(start >= 0 && (end = localNumber.indexOf('\"', start)) > start) {
				localNumber = localNumber.substring(start, end);
			} else {
				localNumber = null;
			}
		} else {
			localNumber = null;
		}

		call.setLocalNumber(localNumber);
		call.setDirection(direction);

		calls.add(call);

		return call;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public final List getCalls() {
		return calls;
	}

	protected void notifyCallAdded(SipCall call) {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onCallAdded(call);
		}
	}

	protected final void notifyMediaStateChanged(SipCall call, int state) {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onCallMediaStateChanged(call, state);
		}
	}

	protected final void notifyDtmfSent(SipCall call, String digits) {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onDtmfSent(call, digits);
		}
	}

	protected void setSession(SipSession session) {
		this.session = session;
	}

	/**
	 * Detaches the conference's listener first so that no events fire during the move. Each child
	 * except the conference's primary is put on hold and moved back to calls. The conference leaves
	 * both lists, and its former primary then goes through setForegroundCall.
	 */
	public final void splitConference(Conference conference) throws ManagerException {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onConferenceRemoved(conference);
		}

		SipCall current = null;

		if(primaryCall == conference) {
			current = conference.getPrimaryCall();
		}

		// Takes a snapshot, because the loop removes each child from the conference while walking
		// them.
		Object[] children = conference.getCalls().toArray();

		conference.setListener(null);

		calls.remove(conference);

		for(int index = 0, size = children.length; index < size; index++) {
			SipCall child = (SipCall) children[index];

			if(child != current) {
				try {
					child.setHeld(true);
				} catch (CallException exception) {
				}
			}
			
			conference.removeCall(child);

			calls.add(child);
		}

		conferences.remove(conference);

		if(current != null) {
			setForegroundCall(current);
		}
	}

	/**
	 * A null call surfaces as ManagerException through the caught
	 * NullPointerException.
	 */
	public final void hangUpCall(CallInfo call) throws ManagerException {
		try {
			((SipCall) call).hangUp();
		} catch (CallException exception) {
			throw new ManagerException(exception);
		} catch (NullPointerException exception) {
			throw new ManagerException(exception);
		}
	}

	/**
	 * Listeners are told only after bridgeWith succeeds. A null call returns silently instead of
	 * throwing.
	 */
	public final void bridgeCalls(CallInfo call1, CallInfo call2) throws ManagerException {
		try {
			((SipCall) call1).bridgeWith((SipCall) call2);

			Iterator iterator = listeners.iterator();

			while(iterator.hasNext()) {
				CallManagerListener listener = (CallManagerListener) iterator.next();

				listener.onCallReplaced((SipCall) call1, (SipCall) call2);
			}
		} catch (CallException exception) {
			throw new ManagerException();
		} catch (NullPointerException exception) {
		}
	}

	public final void sendDtmf(CallInfo call, String digits) throws ManagerException {
		try {
			((SipCall) call).sendDtmf(digits);
		} catch (CallException exception) {
			throw new ManagerException(exception);
		} catch (NullPointerException exception) {
			throw new ManagerException(exception);
		}
	}

	/**
	 * If answer fails, the call is hung up, any hang-up failure is ignored, and the original
	 * exception is rethrown.
	 */
	public final void answerCall(CallInfo call, boolean video) throws ManagerException {
		try {
			((SipCall) call).answer(video);
		} catch (CallException exception1) {
			try {
				((SipCall) call).hangUp();
			} catch (CallException exception2) {
			}

			throw new ManagerException(exception1);
		} catch (NullPointerException exception) {
			throw new ManagerException(exception);
		}
	}

	public final void addCallListener(CallManagerListener listener) {
		listeners.add(listener);
	}

	/**
	 * All top-level calls are taken off hold first. newPrimary is the current primary if it is in
	 * calls, otherwise null. Listed calls move into a new conference, which joins both lists;
	 * listeners are told, and the conference is then made primary through setForegroundCall.
	 */
	public final void joinCalls(List calls) throws ManagerException {
		Conference conference = new Conference();

		conference.setListener(dispatcher);

		SipCall newPrimary = null;

		Iterator iterator = this.calls.iterator();

		while(iterator.hasNext()) {
			SipCall child = (SipCall) iterator.next();

			try {
				child.setHeld(false);
			} catch (CallException exception) {
			}

			if(primaryCall == child) {
				newPrimary = child;
			}
		}

		iterator = calls.iterator();

		while(iterator.hasNext()) {
			SipCall child = (SipCall) iterator.next();

			this.calls.remove(child);

			try {
				// Blocks the caller for 200 ms per call, e.g. 600 ms for three calls. An interrupt
				// is swallowed.
				Thread.sleep(200);
			} catch (InterruptedException exception) {
			}

			conference.addCall(child);
		}

		conference.setPrimaryCall(newPrimary);

		this.calls.add(conference);

		conferences.add(conference);

		iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onConferenceCreated(conference);
		}

		setForegroundCall(conference);
	}

	/**
	 * Dials, announces the call, then makes it the foreground call. Any failure hangs the call up
	 * and throws ManagerException without a cause; so does a full call list.
	 */
	public final void dialNumber(String number, int type) throws ManagerException {
		SipCall call = newCall(number, 1, 0);

		if(call == null) {
			throw new ManagerException();
		}
		
		try {
			call.dial();

			notifyCallAdded(call);

			setForegroundCall(call);
		} catch (Exception exception) {
			try {
				call.hangUp();
			} catch (CallException ignore) {
			}

			throw new ManagerException();
		}
	}

	public final CallInfo getCallAt(int index) {
		return callAt(index);
	}

	/**
	 * Hangs up every call, ignoring failures, and notifies no listener. session becomes null, so
	 * setSession is needed before the next notifyCallRinging, notifyCallConnected, notifyIncomingCall or
	 * endCall.
	 */
	protected void releaseAll() {
		Iterator iterator = calls.iterator();

		while(iterator.hasNext()) {
			SipCall call = (SipCall) iterator.next();

			try {
				call.hangUp();
			} catch (CallException exception) {
			}
		}

		calls.clear();

		primaryCall = null;
		session = null;
	}

	/**
	 * Makes call the primary call. It does nothing for null, for the current primary, or for a
	 * call not in calls. Other top-level calls are held and the new primary taken off hold, then
	 * listeners get onForegroundCallChanged.
	 */
	public final void setForegroundCall(CallInfo call) throws ManagerException {
		if(call == null) {
			return;
		} else if(primaryCall == call) {
			return;
		} else if(!calls.contains(call)) {
			return;
		}

		SipCall newPrimary = (SipCall) call;

		// primaryCall is assigned before the loop, so a CallException below leaves it pointing at
		// the new call.
		primaryCall = newPrimary;

		Iterator iterator = calls.iterator();

		while(iterator.hasNext()) {
			SipCall child = (SipCall) iterator.next();

			if(child == newPrimary) {
				continue;
			}

			try {
				child.setHeld(true);
			} catch (CallException exception) {
				throw new ManagerException();
			}
		}

		try {
			newPrimary.setHeld(false);
		} catch (CallException exception) {
			throw new ManagerException();
		}

		iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onForegroundCallChanged(newPrimary);
		}
	}

	public final void transferCall(CallInfo call, String number) throws ManagerException {
		try {
			((SipCall) call).transfer(number);

			Iterator iterator = listeners.iterator();

			while(iterator.hasNext()) {
				CallManagerListener listener = (CallManagerListener) iterator.next();

				listener.onCallTransferTo(call, number);
			}
		} catch (CallException exception) {
			throw new ManagerException();
		} catch (NullPointerException exception) {
			throw new ManagerException(exception);
		}
	}

	/**
	 * held is passed straight to the call's setHeld. On failure the call is hung up and the original
	 * exception is rethrown.
	 */
	public final void setHeld(CallInfo call, boolean held) throws ManagerException {
		try {
			((SipCall) call).setHeld(held);
		} catch (CallException exception1) {
			try {
				((SipCall) call).hangUp();
			} catch (CallException exception2) {
			}

			throw new ManagerException(exception1);
		} catch (NullPointerException exception) {
			throw new ManagerException(exception);
		}
	}

	public final void removeCallListener(CallManagerListener listener) {
		listeners.remove(listener);
	}

	public final int getCallCount() {
		return (calls != null) ? calls.size() : 0;
	}

	/**
	 * Needs a session; ringback starts only after every listener has run.
	 */
	protected final void notifyCallRinging(SipCall call) {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onCallRinging(call);
		}

		session.getCallAudio().playRingback();
	}

	/**
	 * Counts top-level calls in state 4; conference members are not counted separately.
	 */
	public final int getActiveCount() {
		int count = 0;
		Iterator iterator = calls.iterator();

		while(iterator.hasNext()) {
			if(((SipCall) iterator.next()).isConnected()) {
				++count;
			}
		}

		return count;
	}

	protected final void notifyCallConnected(SipCall call) {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onCallConnected(call);
		}

		CallAudio callAudio = session.getCallAudio();
		callAudio.prepareAudio();
		callAudio.applyAudioMode();
		callAudio.refreshVolume();
	}

	/**
	 * Counts top-level calls whose direction is non-zero, as reported by hasVideo.
	 */
	public final int getVideoCallCount() {
		int count = 0;
		Iterator iterator = calls.iterator();

		while(iterator.hasNext()) {
			if(((SipCall) iterator.next()).hasVideo()) {
				++count;
			}
		}

		return count;
	}

	/**
	 * A call in a conference is treated as a member: it leaves its owner, and the conference is
	 * dissolved once it has one call or fewer. Otherwise the call leaves calls, and the first
	 * remaining call becomes primary, or primaryCall is cleared when none remain. Needs a session.
	 */
	protected final void endCall(SipCall call) {
		if(call.isInConference()) {
			Conference conference = (Conference) call.owner;

			conference.removeCall(call);

			call.setListener(null);

			if(conference.getCallCount() <= 1) {
				try {
					splitConference(conference);
				} catch (ManagerException error) {
				}
			}
		} else {
			calls.remove(call);

			if(getCallCount() == 0) {
				primaryCall = null;
			} else {
				try {
					setForegroundCall(callAt(0));
				} catch (ManagerException error) {
				}
			}

			call.setListener(null);
		}

		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onCallEnded(call);
		}

		CallAudio callAudio = session.getCallAudio();
		callAudio.prepareAudio();
		callAudio.applyAudioMode();
		callAudio.refreshVolume();
	}

	public final CallInfo getForegroundCall() {
		return primaryCall;
	}

	/**
	 * True while below getCallLimit(), e.g. false with two calls and a limit of 2.
	 */
	public final boolean canAddCall() {
		return calls.size() < getCallLimit();
	}

	/**
	 * Collects the connected top-level calls and hands them to joinCalls.
	 */
	public final void joinConnectedCalls() throws ManagerException {
		List list = new LinkedList();
		Iterator iterator = calls.iterator();

		while(iterator.hasNext()) {
			SipCall call = (SipCall) iterator.next();

			if(call.isConnected()) {
				list.add(call);
			}
		}
		
		joinCalls(list);
	}

	public final void removeEndedCalls() {
		Iterator iterator = calls.iterator();

		while(iterator.hasNext()) {
			if(((SipCall) iterator.next()).isEnded()) {
				iterator.remove();
			}
		}
	}

	protected final void notifyVideoModeChanged(SipCall call, int videoMode) {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onCallVideoModeChanged(call, videoMode);
		}
	}

	/**
	 * After notifying, the call-waiting tone plays when another top-level call exists; otherwise
	 * the ringtone.
	 */
	protected void notifyIncomingCall(SipCall call) {
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			CallManagerListener listener = (CallManagerListener) iterator.next();

			listener.onIncomingCall(call);
		}

		if(calls.size() > 1) {
			session.getCallAudio().playCallWaitingTone();
		} else {
			session.getCallAudio().playRingtone();
		}
	}
}

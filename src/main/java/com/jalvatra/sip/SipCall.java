/*
 * Base state for one call. Subclasses implement dial, answer, hangUp, transfer and bridgeWith, and
 * report progress through setState, setMediaState, setHeld and setDirection. Each setter ignores
 * an unchanged value; otherwise it stores the value and tells the single listener, which
 * CallManager.newCall sets to its CallEventDispatcher. State 4 stamps the connect time and marks
 * the call answered, state 5 stamps the end time, and the two timestamps give the duration. The
 * owner field links a member call to its conference.
 */
package com.jalvatra.sip;

import java.util.Calendar;

public abstract class SipCall implements CallInfo {
	/**
	 * endCall casts this to Conference whenever the call is in a conference.
	 */
	SipCall owner;

	private int type;
	private CallListener listener;
	private String localNumber;
	private String remoteNumber;
	private String tag;
	private int direction;
	private boolean held;
	private boolean inConference;
	/**
	 * Starts at 0. isIncoming checks for 1, isConnected for 4 and isEnded for 5, and
	 * CallEventDispatcher also reacts to 3.
	 */
	private int state = 0;
	private int mediaState;
	private long startTime;
	private long connectTime;
	private long endTime;
	private boolean answered;
	private boolean initiated;

	protected SipCall(int type) {
		this.type = type;
		mediaState = 0;
		held = false;
		initiated = false;
		direction = 0;
		remoteNumber = null;
		// The start time is taken when the object is built, before any dialing or answering.
		startTime = Calendar.getInstance().getTimeInMillis();
		connectTime = 0;
		endTime = 0;
	}

	private void notifyMediaStateChanged(int mediaState) {
		if(listener != null) {
			listener.onMediaStateChanged(this, mediaState);
		}
	}

	public final int getType() {
		return type;
	}

	protected void setState(int state) {
		int oldState = this.state;

		// Repeating the current state returns early, so no timestamp is overwritten and the
		// listener is not called twice.
		if(oldState == state) {
			return;
		}

		this.state = state;

		// state 4 marks the connection, state 5 the end of the call
		if(this.state == 4) {
			connectTime = Calendar.getInstance().getTimeInMillis();
			// Nothing here clears this flag, so it stays true after the call ends.
			answered = true;
		} else if(this.state == 5) {
			endTime = Calendar.getInstance().getTimeInMillis();
		}

		dispatchStateChange(oldState, this.state);
	}

	/**
	 * Subclasses may override this to use the old and new states; the base version passes only the
	 * call.
	 */
	protected void dispatchStateChange(int oldState, int state) {
		if(listener != null) {
			listener.onStateTransition(this);
		}
	}

	protected abstract void bridgeWith(SipCall other) throws CallException;

	protected final void setListener(CallListener listener) {
		this.listener = listener;
	}

	protected void setTag(String tag) {
		this.tag = tag;
	}

	/**
	 * The listener receives the current mediaState, not the new held flag.
	 */
	protected void setHeld(boolean held) throws CallException {
		if(this.held == held) {
			return;
		}

		this.held = held;

		notifyMediaStateChanged(mediaState);
	}

	protected void setDirection(int direction) {
		if(this.direction == direction) {
			return;
		}

		this.direction = direction;

		if(listener != null) {
			listener.onVideoModeChanged(this, direction);
		}
	}

	protected void setRemoteNumber(String number) {
		remoteNumber = number;
	}

	/**
	 * Records only the flag and leaves owner untouched, yet CallManager.endCall reads owner as a
	 * Conference whenever this flag is true.
	 */
	protected void setInConference(boolean inConference) throws CallException {
		if(this.inConference == inConference) {
			return;
		}

		this.inConference = inConference;
	}

	public final int getState() {
		return state;
	}

	protected void setMediaState(int state) {
		if(this.mediaState == state) {
			return;
		}

		this.mediaState = state;

		notifyMediaStateChanged(mediaState);
	}

	protected void setLocalNumber(String localNumber) {
		this.localNumber = localNumber;
	}

	protected abstract void answer(boolean video) throws CallException;

	/**
	 * The base version only reports the digits to the listener.
	 */
	protected void sendDtmf(String digits) throws CallException {
		if(listener != null) {
			listener.onDtmfSent(this, digits);
		}
	}

	public final int getDirection() {
		return direction;
	}

	public final boolean isHeld() {
		return held;
	}

	protected abstract void transfer(String number) throws CallException;

	/**
	 * True while the call is not held here and its media is not active (mediaState 1).
	 */
	public final boolean isRemotelyHeld() {
		return !held && mediaState != 1;
	}

	public final boolean hasVideo() {
		return direction != 0;
	}

	public boolean wasAnswered() {
		return answered;
	}

	public final boolean isInConference() {
		return inConference;
	}

	public final long getStartTime() {
		return startTime;
	}

	public final long getConnectTime() {
		return connectTime;
	}

	/**
	 * Returns whole seconds since connecting: 0 if the call never connected, a fixed value once
	 * ended, otherwise measured up to now. For example, a connect at 10000 ms and an end at 75500
	 * ms gives 65.
	 */
	public final int getDurationSeconds() {
		if(connectTime == 0) {
			return 0;
		}

		if(endTime != 0) {
			return (int) ((endTime - connectTime) / 1000);
		}

		return (int) ((Calendar.getInstance().getTimeInMillis() - connectTime) / 1000);
	}

	public final boolean isConnected() {
		return state == 4;
	}

	public final boolean isIncoming() {
		return state == 1;
	}

	public final boolean isEnded() {
		return state == 5;
	}
	
	public String getTag() {
		return tag;
	}
	
	public String getRemoteNumber() {
		return remoteNumber;
	}
	
	public String getLocalNumber() {
		return localNumber;
	}

	public final boolean isConference() {
		return type == 2;
	}

	protected abstract void dial() throws CallException;
	
	protected abstract void hangUp() throws CallException;

	public String toString() {
		return "SipCall(number=" + remoteNumber + " state=" + state + ")";
	}
}

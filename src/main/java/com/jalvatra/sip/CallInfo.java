package com.jalvatra.sip;

/**
 * Read-only view of a call, used by CallControl and CallManagerListener. getState and getDirection
 * return raw codes. Conference answers "Conference" for its address and numbers, null for its
 * display name and status text, and true for isConference.
 */
public interface CallInfo
{
	/**
	 * Gets raw state of the call.
	 *
	 * @return Raw state of the call.
	 */
	int getState();

	/**
	 * Gets call's direction code.
	 *
	 * @return Direction code.
	 */
	int getDirection();

	/**
	 * Gets <B>true</B> if call has video.
	 *
	 * @return <B>true</B> if call has video.
	 */
	boolean hasVideo();

	/**
	 * Gets <B>true</B> if call is held by the other side.
	 *
	 * @return <B>true</B> if call is held by the other side.
	 */
	boolean isRemotelyHeld();

	/**
	 * Gets <B>true</B> if call is held.
	 *
	 * @return <B>true</B> if call is held.
	 */
	boolean isHeld();

	/**
	 * Gets indication that the call is a conference.
	 *
	 * @return <B>true</B> if this call is a conference.
	 */
	boolean isConference();

	/**
	 * Gets <B>true</B> if call is in a conference.
	 *
	 * @return <B>true</B> if call is in a conference.
	 */
	boolean isInConference();

	/**
	 * Gets the time the call was connected, in millis.
	 *
	 * @return Connect time in epoch millis, 0 before the call is connected.
	 */
	long getConnectTime();

	/**
	 * Gets connected state of this call.
	 *
	 * @return Connected state of this call.
	 */
	boolean isConnected();

	/**
	 * If call is incoming or not.
	 *
	 * @return <B>true</B> if call is initiated from the outside.
	 */
	boolean isIncoming();

	/**
	 * Gets number of remote party.
	 *
	 * @return Number of remote party.
	 */
	String getRemoteNumber();

	/**
	 * Gets local number.
	 *
	 * @return Local number.
	 */
	String getLocalNumber();

	/**
	 * Gets indication that the call was answered.
	 *
	 * @return <B>true</B> once the call has been connected.
	 */
	boolean wasAnswered();

	/**
	 * Gets display name.
	 *
	 * @return Display name.
	 */
	String getDisplayName();

	/**
	 * Gets the call id as text, used in the name of the call's SDP file.
	 *
	 * @return Call id text, or null for a conference.
	 */
	String getCallIdText();
}

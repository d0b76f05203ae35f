/*
 * Groups the per-session audio operations in one place: the tones played around call events
 * (ringtone, call-waiting tone, ringback, and stopping them) and the user-controlled mute, speaker
 * and volume state. Each implementation decides what the booleans returned by volumeUp and
 * volumeDown report.
 */
package com.jalvatra.sip;

/**
 * Call audio and alerts of a session, reached through SipSession.getCallAudio. CallManager drives
 * the alerts; the calling screen drives mute, speaker and volume.
 */
public interface CallAudio
{
	void setEchoCancellation(int tail);

	boolean isMuted();

	void setMuted(boolean muted);

	boolean isSpeakerOn();

	void setSpeakerOn(boolean speakerOn);

	boolean volumeUp();

	boolean volumeDown();

	/**
	 * Stops every alert.
	 */
	void stopAudio();

	/**
	 * The remote party rings: ringback.
	 */
	void playRingback();

	/**
	 * A call was answered or ended: ring and ringback stop.
	 */
	void prepareAudio();

	void applyAudioMode();

	void refreshVolume();

	/**
	 * A call comes in while another exists: call-waiting tone.
	 */
	void playCallWaitingTone();

	/**
	 * A call comes in while no other exists: ringtone.
	 */
	void playRingtone();
}

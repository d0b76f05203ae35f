/*
 * Runs the playback loop on its own thread. It creates the AudioTrack, publishes it in
 * PJSIPAudio.sPlayer, and calls receiveAudio until the shared sPlaying flag turns false.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioTrack;

/**
 * Plays what PJSIP hands over, one 160-sample frame (8 kHz mono, 16 bit) at a time, until
 * stopPlayer clears sPlaying.
 */
final class PlayerThread extends Thread {
	PlayerThread() {
		super("PJSIPAudio player");
		// Set before the thread runs, so a stop that comes first is not overwritten.
		PJSIPAudio.sPlaying = true;
	}

	@Override
	public void run() {
		final AudioTrack player = PJSIPAudio.cratePlayer();
		PJSIPAudio.sPlayer = player;
		player.play();

		try {
			while (PJSIPAudio.sPlaying) {
				PJSIPAudio.receiveAudio();
			}
		} finally {
			// Stop and release sit in the finally block, so the track is freed even when
			// receiveAudio throws.
			player.stop();
			player.release();
		}
	}
}

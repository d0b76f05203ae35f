/*
 * Runs the capture loop on its own thread and shares its recorder and flags through PJSIPAudio
 * static fields. Each pass checks the reset flag before sending one frame.
 */
package com.jalvatra.pjsipwrapper;

import android.media.AudioRecord;

/**
 * Records the microphone and hands it to PJSIP, one 160-sample frame (8 kHz mono, 16 bit) at a
 * time, until stopRecorder clears sRecording. A speaker switch in media mode sets sResetRecording,
 * and the recorder is then made anew.
 */
final class RecorderThread extends Thread {
	RecorderThread() {
		super("PJSIPAudio recorder");
		// Set before the thread runs, so a stop that comes first is not overwritten.
		PJSIPAudio.sRecording = true;
	}

	@Override
	public void run() {
		PJSIPAudio.sRecorder = PJSIPAudio.crateRecorder();
		PJSIPAudio.sRecorder.startRecording();

		try {
			while (PJSIPAudio.sRecording) {
				// The flag is cleared before the recorder is rebuilt, so a reset requested during
				// the rebuild is picked up on the next pass.
				if (PJSIPAudio.sResetRecording) {
					PJSIPAudio.sResetRecording = false;
					release(PJSIPAudio.sRecorder);
					PJSIPAudio.sRecorder = PJSIPAudio.crateRecorder();
					PJSIPAudio.sRecorder.startRecording();
				}
				PJSIPAudio.sendAudio();
			}
		} finally {
			// Releases whichever recorder is current at exit, including one created by a reset.
			release(PJSIPAudio.sRecorder);
		}
	}

	private static void release(AudioRecord recorder) {
		recorder.stop();
		recorder.release();
	}
}

/*
 * Thin static wrappers over Video's receiver natives. init fails on any nonzero status and
 * readFrame fails on any negative status, both by throwing VideoException.
 */
package com.jalvatra.video;

public final class VideoReceiver {

	VideoReceiver() {
	}

	public static void stop() {
		Video.receiverStop();
	}

	public static void init(String sdp) throws VideoException {
		if (Video.receiverInit(sdp) != 0) {
			throw new VideoException();
		}
	}

	public static void readFrame(int[] frame) throws VideoException {
		// Always requests a frame with the key flag set to false.
		if (Video.readFrame(frame, false) < 0) {
			throw new VideoException();
		}
	}

	public static void free() {
		Video.receiverFree();
	}

	public static int getWidth() {
		return Video.receiverGetWidth();
	}

	public static int getHeight() {
		return Video.receiverGetHeight();
	}
}

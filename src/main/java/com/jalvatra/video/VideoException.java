/*
 * Checked exception, so callers of video operations must catch or declare it.
 */
package com.jalvatra.video;

/**
 * Failure of the native video sender or receiver.
 */
public class VideoException extends Exception {

	public VideoException() {
		super();
	}

	public VideoException(String message) {
		super(message);
	}
}

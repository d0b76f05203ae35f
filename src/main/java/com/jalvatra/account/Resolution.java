/*
 * Holds a mutable pair of pixel dimensions; both fields are public and are set directly by
 * callers.
 */
package com.jalvatra.account;

/**
 * A video frame size in pixels.
 */
public final class Resolution {
	public int width;
	public int height;

	public Resolution(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

package com.jalvatra.sip;

public final class StatusLine {
	private int code;
	private String text;

	/**
	 * The constructor is package-private, so only com.jalvatra.sip creates instances; neither
	 * field can change afterwards.
	 */
	StatusLine(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public final int getCode() {
		return code;
	}

	public final String getText() {
		return text;
	}
}

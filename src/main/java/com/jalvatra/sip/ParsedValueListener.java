package com.jalvatra.sip;

public interface ParsedValueListener {
	/**
	 * ThreePartValue.parse never returns null, but all three fields may be null.
	 */
	public void onValueParsed(ThreePartValue parsedValue);
}

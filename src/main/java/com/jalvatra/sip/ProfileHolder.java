package com.jalvatra.sip;

public interface ProfileHolder {
	public void setValue(String value);
	/**
	 * Listeners receive parsed ThreePartValue results through onParsed.
	 */
	public void addListener(ParsedValueListener listener);
	public void removeListener(ParsedValueListener listener);
}

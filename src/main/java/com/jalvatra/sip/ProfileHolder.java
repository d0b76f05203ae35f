package com.jalvatra.sip;

public interface ProfileHolder {
	public void setValue(String value);
	public void checkRate(String number) throws SipException;
	/**
	 * Listeners receive parsed ThreePartValue results through onValueParsed.
	 */
	public void addListener(ParsedValueListener listener);
	public void removeListener(ParsedValueListener listener);
}

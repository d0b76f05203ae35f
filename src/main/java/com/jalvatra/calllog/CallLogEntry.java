/*
 * Immutable record of one call in the calls log. The constructor takes the four values and the
 * getters return them unchanged.
 */
package com.jalvatra.calllog;

import java.util.Date;

/**
 * One call of the calls log. Types: 0 incoming, 1 outgoing, 2 missed.
 */
public class CallLogEntry {

	private final String number;
	private final int type;
	private final int duration;
	private final Date startTime;

	public CallLogEntry(String number, int type, int duration, Date startTime) {
		this.number = number;
		this.type = type;
		this.duration = duration;
		// The Date is kept as given, not copied, so a caller that changes it afterwards also
		// changes this entry's start time.
		this.startTime = startTime;
	}

	public final String getNumber() {
		return number;
	}

	public final int getType() {
		return type;
	}

	/**
	 * @return call duration in seconds
	 */
	public final int getDuration() {
		return duration;
	}

	public final Date getStartTime() {
		return startTime;
	}
}

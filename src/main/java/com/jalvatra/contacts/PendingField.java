/*
 * Pairs a value with an integer type for a record's pending list.
 */
package com.jalvatra.contacts;

public final class PendingField {
	String value;
	int type;

	public PendingField(String info, int label) {
		value = info;
		type = label;
	}
}

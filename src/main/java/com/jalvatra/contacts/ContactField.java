/*
 * Holds one contact value and its integer type; package code may overwrite both fields directly.
 */
package com.jalvatra.contacts;

public final class ContactField {
	String value;
	int type;

	ContactField(String value, int type) {
		this.value = value;
		this.type = type;
	}

	public final int getType() {
		return type;
	}

	public final String getValue() {
		return value;
	}
}

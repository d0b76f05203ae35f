/*
 * Immutable triple built from a semicolon-separated string.
 */
package com.jalvatra.sip;

public final class ThreePartValue {
	public final String first;
	public final String second;
	public final String third;

	private ThreePartValue(String first, String second, String third) {
		this.first = first;
		this.second = second;
		this.third = third;
	}

	public static ThreePartValue parse(String data) {
		if(data == null) {
			return new ThreePartValue(null, null, null);
		}

		// "a;b;c" gives three parts; null or any other part count gives all three fields null.
		// String.split drops trailing empty parts, so "a;b;" yields only two and fails.
		String[] parts = data.trim().split(";");

		if(parts.length != 3) {
			return new ThreePartValue(null, null, null);
		}

		return new ThreePartValue(parts[0], parts[1], parts[2]);
	}
}

/*
 * Static helpers that reduce a SIP address to its user part.
 */
package com.jalvatra.sip;

public final class SipUriParser {
	/**
	 * Trims the text, drops everything up to and including "<sip:", then everything from the first
	 * '@'; "<sip:100@host>" gives 100. Without either marker the trimmed text comes back whole,
	 * and a null uri throws NullPointerException at trim.
	 */
	public static String extractUser(String uri) {
		uri = uri.trim();

		String extract;
		int position = uri.indexOf("<sip:");

		if(position >= 0) {
			extract = uri.substring(position + 5);
		} else {
			extract = uri;
		}

		position = extract.indexOf('@');

		if(position >= 0) {
			extract = extract.substring(0, position);
		}

		return extract;
	}

	/**
	 * The bare user part: "\"Bob\" <sip:100@host>", "sip:100@host" and "100" all give 100. Null
	 * stays null.
	 */
	public static String normalize(String uri) {
		if(uri == null) {
			return null;
		}

		String extract = extractUser(uri);
		// extractUser keeps a bare "sip:" prefix, so it is removed here.
		int position = extract.indexOf("sip:");

		if(position >= 0) {
			extract = extract.substring(position + 4);
		}

		return extract;
	}
}

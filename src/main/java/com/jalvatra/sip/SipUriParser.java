package com.jalvatra.sip;

public final class SipUriParser {
	/**
	 * "\"Bob\" <sip:100@host>" gives 100. "sip:100@host" gives "sip:100", because only "<sip:" is
	 * stripped. A null uri throws.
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
}

/*
 * Fills one CallbackResult from a server reply through SAX callbacks, matching elements by local
 * name only: code, text, account_state and guid. startElement raises the flag of the element being
 * read, characters stores the text while a flag is up, and endElement lowers it, so an element's
 * position in the document does not matter. getResult returns the result only when a nonzero code
 * was read.
 */
package net.valmebex.vps;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

public final class ResultParser extends DefaultHandler {
	// ===========================================================
	// Fields
	// ===========================================================

	private CallbackResult result;

	private boolean readingCode;
	private boolean readingText;
	private boolean readingAccountState;
	private boolean readingGuid;

	// ===========================================================
	// Getter & Setter
	// ===========================================================

	/**
	 * The purpose of this method is to distinguish already parsed/filled
	 * result from the one which has just been initialized. 
	 * @return null if no result code has been parsed
	 */
	public final CallbackResult getResult() {
		// Code 0 is the unset value, so a reply with a guid but no code counts as no result.
		if (result != null && result.code != 0) {
			return result;
		}
		return null;
	}

	// ===========================================================
	// Methods for/from SuperClass/Interfaces
	// ===========================================================
	@Override
	public final void characters(final char[] ch, final int start, final int length) {
		if (readingCode) {
			// Text inside code is parsed as an int, e.g. <code>103</code> gives 103; non-numeric
			// text throws, and the catch in fetchResult ends the parse.
			result.code = Integer.parseInt(new String(ch, start, length));
		} else if (readingText) {
			result.text	= new String(ch, start, length);
		} else if (readingGuid) {
			result.guid	= new String(ch, start, length);
		} else if (readingAccountState) {
			result.accountState	= new String(ch, start, length);
		}
	}

	@Override
	public final void endDocument() {
		
	}

	@Override
	public final void endElement(final String uri, final String localName, final String qName) {
		if (localName.equals("code")) {
			readingCode = false;
		} else if (localName.equals("text")) {
			readingText = false;
		} else if (localName.equals("account_state")) {
			readingAccountState = false;
		} else if (localName.equals("guid")) {
			readingGuid = false;
		}
	}

	@Override
	public final void startDocument() {
		// Until startDocument runs, result is null, so a parse that never began, such as after a
		// failed connection, yields null from getResult.
		result = new CallbackResult();
	}

	@Override
	public final void startElement(final String uri, final String localName, final String qName,
			final Attributes attributes) {
		if (localName.equals("code")) {
			readingCode = true;
		} else if (localName.equals("text")) {
			readingText = true;
		} else if (localName.equals("account_state")) {
			readingAccountState = true;
		} else if (localName.equals("guid")) {
			readingGuid = true;
		}
	}
}

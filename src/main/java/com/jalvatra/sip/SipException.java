/*
 * Checked exception with no message or cause, declared by ProfileHolder.checkRate.
 */
package com.jalvatra.sip;

public final class SipException extends Exception {
}

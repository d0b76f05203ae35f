/*
 * Single-callback contract a call log store uses to announce a change, without saying which
 * entries changed.
 */
package com.jalvatra.calllog;

/**
 * Told by a CallLogStore when entries were added or removed.
 */
public interface CallLogListener {

	public void onCallLogChanged();

}

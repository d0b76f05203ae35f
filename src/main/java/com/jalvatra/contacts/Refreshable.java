/*
 * Listener type for ContactProvider.addListener; it has one no-argument callback.
 */
package com.jalvatra.contacts;

/**
 * Observable listener
 */
public interface Refreshable {
	public void onContactsChanged();
}

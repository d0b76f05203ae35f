/*
 * Keeps a session's connection and registration state and passes each change to the
 * SessionListener list, in insertion order, on the calling thread. connect and disconnect toggle
 * the connected flag and notify listeners only when the state actually changes. register stores
 * the headers and marks the session busy. The next setStatus ends the busy phase and decides
 * whether the session counts as registered.
 */
package com.jalvatra.sip;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbstractSession implements SipSession {
	private List listeners;
	private SipHeaders headers;
	private boolean connected;
	private boolean busy;
	private int status;
	private boolean registered;

	protected AbstractSession() {
		listeners = new LinkedList();
	}

	/**
	 * Acts only when not connected, so onSessionAttached fires once per transition.
	 */
	public void connect() throws SessionException {
		if(connected) {
			return;
		}

		// The flag is set before listeners run, so a listener that calls isConnected sees true,
		// and a nested connect returns at once.
		connected = true;

		notifySessionAttached();
	}

	/**
	 * Only status 200 counts as registered; any other code, e.g. 401, clears it. busy is always
	 * cleared.
	 */
	public final void setStatus(int status) {
		this.status = status;
		busy = false;
		registered = (status == 200);

		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			SessionListener listener = (SessionListener) iterator.next();

			listener.onStatusChanged(status);
		}
	}

	/**
	 * Stores the headers and sets busy until the next setStatus; listeners get onRegistering.
	 */
	public void register(SipHeaders headers) throws SessionException {
		this.headers = headers;

		busy = true;

		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			SessionListener listener = (SessionListener) iterator.next();

			listener.onRegistering();
		}
	}

	/**
	 * Null is ignored. A listener added twice is notified twice.
	 */
	public final void addSessionListener(SessionListener listener) {
		if(listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * Acts only when connected; listeners then get onDisconnected.
	 */
	public void disconnect() {
		if(!connected) {
			return;
		}

		// The flag is cleared before onDisconnected is sent, so listeners already see isConnected
		// as false.
		connected = false;

		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			SessionListener listener = (SessionListener) iterator.next();

			listener.onDisconnected();
		}
	}

	public final void removeSessionListener(SessionListener listener) {
		if(listener != null) {
			// List.remove drops only the first occurrence, so a listener added twice stays
			// registered once.
			listeners.remove(listener);
		}
	}

	public final boolean isConnected() {
		return connected;
	}

	public final boolean isRegistered() {
		return registered;
	}

	public final boolean isBusy() {
		return busy;
	}

	public final int getStatus() {
		return status;
	}

	/**
	 * Clears the headers, so getAccount returns null until the next register.
	 */
	public void unregister() throws SessionException {
		// registered, status and connected keep their values; only setStatus changes registered.
		headers = null;
	}

	public final SipHeaders getAccount() {
		return headers;
	}

	protected void notifySessionAttached() {
		// connect calls this after connected is set. A subclass that overrides connect can call it
		// to fire onSessionAttached itself.
		Iterator iterator = listeners.iterator();

		while(iterator.hasNext()) {
			SessionListener listener = (SessionListener) iterator.next();

			listener.onSessionAttached(this);
		}
	}
}

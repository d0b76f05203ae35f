package com.jalvatra.pjsipwrapper;

/**
 * Stand-in for the callback interface of the native PJSIP library (see PJSIPWrapper). The library
 * calls these from its own threads; the app's BroadcastListener turns each into a broadcast.
 */
public interface c {
	/** Call state (native invite state 0-6) with the SIP status code and text. */
	void a(int callId, int callState, int status, String statusInfo);

	/** Media state of a call: 1 active, 2 local hold, 3 remote hold. */
	void a(int callId, int mediaState);

	/** Incoming call from uri, reported before the call's first state. */
	void a(int callId, String uri);

	/** Message-waiting (MWI) NOTIFY body. */
	void a(String body);

	/** SIP MESSAGE from a user. */
	void a(String from, String body, String uid);

	/** Registration result: a SIP status code, 200 when registered. */
	void a(int regState);

	/** Video mode of a call: 0 none, 1 inactive, 2 send, 3 receive, 4 both. */
	void b(int callId, int videoMode);
}

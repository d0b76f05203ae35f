/*
 * Declares what a client can ask of the SIP service through a binder: registration, calls and
 * conferences, text messages and DTMF, audio routing and volume, video modes and SDP, and tunnel
 * and codec settings. Every method declares RemoteException for failures of the binder call.
 */
package net.valmebex.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for the SIP service. SipServiceStub maps each method to a transaction code:
 * register is 1, then unregister 2 through setCodecPriority 31 in declaration order. Booleans travel as
 * ints. Any change here must match both the stub's dispatch and the proxy's parcel writes.
 */
public interface ISipService extends IInterface {
	/**
	 * Code 1. The port is the only int among six arguments and is read fourth.
	 */
	void register(String userName, String password, String serverHost, int port, String aname, String dname) throws RemoteException;

	void unregister() throws RemoteException;

	int getRegState() throws RemoteException;

	int makeCall(String callee, int accId) throws RemoteException;

	void hangup(int callId) throws RemoteException;

	/**
	 * Code 6. The video flag crosses as an int, and any non-zero value arrives as true.
	 */
	void acceptCall(int callId, boolean video) throws RemoteException;

	void rejectCall(int callId) throws RemoteException;

	/**
	 * Code 8. The boolean result crosses as 1 or 0.
	 */
	boolean sendMessage(String message, String to, String uid) throws RemoteException;

	void sendDtmf(int callId, String tones, int duration) throws RemoteException;

	void holdCall(int callId, boolean hold) throws RemoteException;

	void joinConference(int callId) throws RemoteException;

	void leaveConference(int callId) throws RemoteException;

	void blindTransfer(int callId, String callee) throws RemoteException;

	void bridgeCalls(int callA, int callB) throws RemoteException;

	boolean setVolume(int level) throws RemoteException;

	boolean isTunnelEnabled() throws RemoteException;

	boolean incVolume() throws RemoteException;

	void setBluetoothEnabled(boolean enable) throws RemoteException;

	boolean decVolume() throws RemoteException;

	void setSpeaker(boolean speaker) throws RemoteException;

	boolean isMuted() throws RemoteException;

	void setMute(boolean mute) throws RemoteException;

	void setEchoCancellation(int params) throws RemoteException;

	boolean isSpeakerEnabled() throws RemoteException;

	int getRemoteVideoMode(int callId) throws RemoteException;

	int getLocalVideoMode(int callId) throws RemoteException;

	/**
	 * Code 27. A null result is written and read back as null.
	 */
	String getRemoteSdp(int callId) throws RemoteException;

	String getLocalSdp(int callId) throws RemoteException;

	void setTunnelPort(int port) throws RemoteException;

	void setTunnelHost(String ip) throws RemoteException;

	/**
	 * Code 31, the highest the stub handles; higher codes fall to Binder.onTransact.
	 */
	void setCodecPriority(String coder, int prio) throws RemoteException;
}

/*
 * Implements ISipService over a Binder by marshalling each call into a Parcel. begin writes the
 * interface token, and ints appends int arguments after it. call sends the parcel and checks the
 * reply for a remote exception. run, readInt and readString then discard or read the reply and
 * always recycle it. Transaction codes 1 to 31 and the order of written arguments must match what
 * the stub reads for each code.
 */
package net.valmebex.service;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Client-side mirror of SipServiceStub.onTransact, for a service in another process: each method
 * writes the interface token and its arguments (booleans as ints), sends its transaction code and
 * reads the exception status, then the result.
 */
final class SipServiceProxy implements ISipService {
	private final IBinder remote;

	SipServiceProxy(final IBinder remote) {
		this.remote = remote;
	}

	@Override
	public IBinder asBinder() {
		return remote;
	}

	private static Parcel begin() {
		Parcel data = Parcel.obtain();
		data.writeInterfaceToken("net.valmebex.service.ISipService");
		return data;
	}

	/**
	 * Writes the token first, then the ints in argument order, so ints(4, 1) yields the token,
	 * then 4, then 1.
	 */
	private static Parcel ints(final int... values) {
		Parcel data = begin();
		for (int value : values) {
			data.writeInt(value);
		}
		return data;
	}

	/**
	 * Sends the call and returns the reply, read past its exception status; the caller recycles
	 * it. The data parcel is always recycled.
	 */
	private Parcel call(final int code, final Parcel data) throws RemoteException {
		Parcel reply = Parcel.obtain();
		try {
			// Flag 0 makes the transaction synchronous, so transact returns only once the reply is
			// filled.
			remote.transact(code, data, reply, 0);
			// readException rethrows an exception the service wrote into the reply, so a remote
			// failure surfaces here as the matching local exception.
			reply.readException();
			return reply;
		} catch (RemoteException | RuntimeException e) {
			// The reply is recycled here on failure because the caller never receives it.
			reply.recycle();
			throw e;
		} finally {
			// data is recycled on every path, so a caller must not touch the parcel after passing
			// it in.
			data.recycle();
		}
	}

	private void run(final int code, final Parcel data) throws RemoteException {
		// A void method's reply holds nothing after the exception status, so it is recycled at
		// once.
		call(code, data).recycle();
	}

	private int readInt(final int code, final Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			// The value is read before the finally block recycles the reply.
			return reply.readInt();
		} finally {
			reply.recycle();
		}
	}

	private String readString(final int code, final Parcel data) throws RemoteException {
		Parcel reply = call(code, data);
		try {
			return reply.readString();
		} finally {
			reply.recycle();
		}
	}

	@Override
	public void register(String userName, String password, String serverHost, int port, String aname, String dname) throws RemoteException {
		Parcel data = begin();
		data.writeString(userName);
		data.writeString(password);
		data.writeString(serverHost);
		// The port sits between the strings, so the stub must read string, string, string, int,
		// string, string.
		data.writeInt(port);
		data.writeString(aname);
		data.writeString(dname);
		run(1, data);
	}

	@Override
	public void unregister() throws RemoteException {
		run(2, begin());
	}

	@Override
	public int getRegState() throws RemoteException {
		return readInt(3, begin());
	}

	@Override
	public int makeCall(String callee, int accId) throws RemoteException {
		Parcel data = begin();
		data.writeString(callee);
		data.writeInt(accId);
		return readInt(4, data);
	}

	@Override
	public void hangup(int callId) throws RemoteException {
		run(5, ints(callId));
	}

	@Override
	public void acceptCall(int callId, boolean video) throws RemoteException {
		// Booleans travel as 1 or 0, so acceptCall(7, true) sends 7 and then 1.
		run(6, ints(callId, video ? 1 : 0));
	}

	@Override
	public void rejectCall(int callId) throws RemoteException {
		run(7, ints(callId));
	}

	@Override
	public boolean sendMessage(String message, String to, String uid) throws RemoteException {
		Parcel data = begin();
		data.writeString(message);
		data.writeString(to);
		data.writeString(uid);
		// Any nonzero reply counts as true.
		return readInt(8, data) != 0;
	}

	@Override
	public void sendDtmf(int callId, String tones, int duration) throws RemoteException {
		Parcel data = begin();
		data.writeInt(callId);
		data.writeString(tones);
		data.writeInt(duration);
		run(9, data);
	}

	@Override
	public void holdCall(int callId, boolean hold) throws RemoteException {
		run(10, ints(callId, hold ? 1 : 0));
	}

	@Override
	public void joinConference(int callId) throws RemoteException {
		run(11, ints(callId));
	}

	@Override
	public void leaveConference(int callId) throws RemoteException {
		run(12, ints(callId));
	}

	@Override
	public void blindTransfer(int callId, String callee) throws RemoteException {
		// ints starts the parcel with callId, and the callee string follows it.
		Parcel data = ints(callId);
		data.writeString(callee);
		run(13, data);
	}

	@Override
	public void bridgeCalls(int callA, int callB) throws RemoteException {
		run(14, ints(callA, callB));
	}

	@Override
	public boolean setVolume(int level) throws RemoteException {
		return readInt(15, ints(level)) != 0;
	}

	@Override
	public boolean isTunnelEnabled() throws RemoteException {
		return readInt(16, begin()) != 0;
	}

	@Override
	public boolean incVolume() throws RemoteException {
		return readInt(17, begin()) != 0;
	}

	@Override
	public void setBluetoothEnabled(boolean enable) throws RemoteException {
		run(18, ints(enable ? 1 : 0));
	}

	@Override
	public boolean decVolume() throws RemoteException {
		return readInt(19, begin()) != 0;
	}

	@Override
	public void setSpeaker(boolean speaker) throws RemoteException {
		run(20, ints(speaker ? 1 : 0));
	}

	@Override
	public boolean isMuted() throws RemoteException {
		return readInt(21, begin()) != 0;
	}

	@Override
	public void setMute(boolean mute) throws RemoteException {
		run(22, ints(mute ? 1 : 0));
	}

	@Override
	public void setEchoCancellation(int params) throws RemoteException {
		run(23, ints(params));
	}

	@Override
	public boolean isSpeakerEnabled() throws RemoteException {
		return readInt(24, begin()) != 0;
	}

	@Override
	public int getRemoteVideoMode(int callId) throws RemoteException {
		return readInt(25, ints(callId));
	}

	@Override
	public int getLocalVideoMode(int callId) throws RemoteException {
		return readInt(26, ints(callId));
	}

	@Override
	public String getRemoteSdp(int callId) throws RemoteException {
		// readString returns null when the service wrote a null string.
		return readString(27, ints(callId));
	}

	@Override
	public String getLocalSdp(int callId) throws RemoteException {
		return readString(28, ints(callId));
	}

	@Override
	public void setTunnelPort(int port) throws RemoteException {
		run(29, ints(port));
	}

	@Override
	public void setTunnelHost(String ip) throws RemoteException {
		Parcel data = begin();
		data.writeString(ip);
		run(30, data);
	}

	@Override
	public void setCodecPriority(String coder, int prio) throws RemoteException {
		Parcel data = begin();
		data.writeString(coder);
		data.writeInt(prio);
		// The name is written before the priority, the order the stub must read them in.
		run(31, data);
	}
}

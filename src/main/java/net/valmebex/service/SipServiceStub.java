/*
 * Receives SIP service calls over a binder and dispatches them to the abstract ISipService
 * methods, which a subclass implements. The constructor ties this object to the interface
 * descriptor. asInterface uses that tie to return the object itself within the same process and a
 * SipServiceProxy otherwise. onTransact turns each transaction code into one method call: it
 * checks the descriptor token, unpacks the arguments from the data parcel, invokes the method and
 * writes the outcome to the reply parcel.
 */
package net.valmebex.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class SipServiceStub extends Binder implements ISipService {
	public SipServiceStub() {
		// attachInterface makes queryLocalInterface return this object for the descriptor, which
		// lets asInterface skip the proxy in-process.
		this.attachInterface(this, "net.valmebex.service.ISipService");
	}

	/**
	 * Returns null for a null binder. It returns the local object when queryLocalInterface finds
	 * one implementing ISipService, and otherwise a new SipServiceProxy around the binder.
	 */
	public static ISipService asInterface(final IBinder obj) {
		if (obj == null) {
			return null;
		}

		IInterface iin = obj.queryLocalInterface("net.valmebex.service.ISipService");

		if (iin != null && iin instanceof ISipService) {
			return (ISipService) iin;
		}

		return new SipServiceProxy(obj);
	}

	@Override
	public IBinder asBinder() {
		return this;
	}

	@Override
	public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
		switch (code) {
			// Answers a descriptor query with the interface name. This case alone skips
			// enforceInterface.
			case INTERFACE_TRANSACTION: {
				reply.writeString("net.valmebex.service.ISipService");
				return true;
			}

			case 2: {
				// enforceInterface throws SecurityException when the parcel's leading token names
				// another interface, before any argument is read.
				data.enforceInterface("net.valmebex.service.ISipService");
				this.unregister();
				// The exception header goes before any result, since the caller reads it first.
				reply.writeNoException();
				return true;
			}

			case 3: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int result = this.getRegState();
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}

			case 4: {
				data.enforceInterface("net.valmebex.service.ISipService");
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				// The account id is the second argument, and the int result goes back after the
				// header.
				int result = this.makeCall(_arg0, _arg1);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}

			case 5: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				this.hangup(_arg0);
				reply.writeNoException();
				return true;
			}

			case 6: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				// Booleans arrive as ints, so any non-zero value, such as 2, becomes true.
				boolean _arg1 = (0 != data.readInt());
				this.acceptCall(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case 7: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				this.rejectCall(_arg0);
				reply.writeNoException();
				return true;
			}

			case 8: {
				data.enforceInterface("net.valmebex.service.ISipService");
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				boolean result = this.sendMessage(_arg0, _arg1, _arg2);
				reply.writeNoException();
				// The boolean result goes back as 1 or 0.
				reply.writeInt((result ? 1 : 0));
				return true;
			}

			case 9: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				// The order is call id, tone string, then duration, matching the parameters of
				// sendDtmf.
				int _arg2 = data.readInt();
				this.sendDtmf(_arg0, _arg1, _arg2);
				reply.writeNoException();
				return true;
			}

			case 10: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				boolean _arg1 = (0 != data.readInt());
				this.holdCall(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case 11: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				this.joinConference(_arg0);
				reply.writeNoException();
				return true;
			}

			case 12: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				this.leaveConference(_arg0);
				reply.writeNoException();
				return true;
			}

			case 13: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				String _arg1 = data.readString();
				this.blindTransfer(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case 14: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				int _arg1 = data.readInt();
				// callA is read first, so the sender must write the two ids in that order.
				this.bridgeCalls(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			case 15: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				// The requested level comes in as an int, and the success flag goes back as 1 or
				// 0.
				boolean result = this.setVolume(_arg0);
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}

			case 16: {
				data.enforceInterface("net.valmebex.service.ISipService");
				boolean result = this.isTunnelEnabled();
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}

			case 17: {
				data.enforceInterface("net.valmebex.service.ISipService");
				boolean result = this.incVolume();
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}

			case 18: {
				data.enforceInterface("net.valmebex.service.ISipService");
				// Only a flag, read as an int, with no result written.
				boolean _arg0 = (0 != data.readInt());
				this.setBluetoothEnabled(_arg0);
				reply.writeNoException();
				return true;
			}

			case 19: {
				data.enforceInterface("net.valmebex.service.ISipService");
				boolean result = this.decVolume();
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}

			case 20: {
				data.enforceInterface("net.valmebex.service.ISipService");
				boolean _arg0 = (0 != data.readInt());
				this.setSpeaker(_arg0);
				reply.writeNoException();
				return true;
			}

			case 21: {
				data.enforceInterface("net.valmebex.service.ISipService");
				boolean result = this.isMuted();
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}

			case 22: {
				data.enforceInterface("net.valmebex.service.ISipService");
				boolean _arg0 = (0 != data.readInt());
				this.setMute(_arg0);
				reply.writeNoException();
				return true;
			}

			case 23: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				// The echo cancellation int is forwarded exactly as read.
				this.setEchoCancellation(_arg0);
				reply.writeNoException();
				return true;
			}

			case 24: {
				data.enforceInterface("net.valmebex.service.ISipService");
				boolean result = this.isSpeakerEnabled();
				reply.writeNoException();
				reply.writeInt((result ? 1 : 0));
				return true;
			}

			case 25: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				// The mode int is passed back unchanged; the stub gives it no meaning.
				int result = this.getRemoteVideoMode(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}

			case 26: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				int result = this.getLocalVideoMode(_arg0);
				reply.writeNoException();
				reply.writeInt(result);
				return true;
			}

			case 27: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				String result = this.getRemoteSdp(_arg0);
				reply.writeNoException();
				// A null SDP is written as a null string, and the caller reads it back as null.
				reply.writeString(result);
				return true;
			}

			case 28: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				// Same shape as code 27, for the local side.
				String result = this.getLocalSdp(_arg0);
				reply.writeNoException();
				reply.writeString(result);
				return true;
			}

			case 29: {
				data.enforceInterface("net.valmebex.service.ISipService");
				int _arg0 = data.readInt();
				this.setTunnelPort(_arg0);
				reply.writeNoException();
				return true;
			}

			case 30: {
				data.enforceInterface("net.valmebex.service.ISipService");
				String _arg0 = data.readString();
				// Host string only; the port travels separately under code 29.
				this.setTunnelHost(_arg0);
				reply.writeNoException();
				return true;
			}

			case 31: {
				data.enforceInterface("net.valmebex.service.ISipService");
				String _arg0 = data.readString();
				int _arg1 = data.readInt();
				// The codec name comes first, then its priority int.
				this.setCodecPriority(_arg0, _arg1);
				reply.writeNoException();
				return true;
			}

			// Code 1 sits last in the switch but matches the first method. The arguments are
			// user name, password, server host, port, auth name and display name, in that order.
			case 1: {
				data.enforceInterface("net.valmebex.service.ISipService");
				String _arg0 = data.readString();
				String _arg1 = data.readString();
				String _arg2 = data.readString();
				// The port is the only int among the six reads; reading it as a string would
				// misalign the two names after it.
				int _arg3 = data.readInt();
				String _arg4 = data.readString();
				String _arg5 = data.readString();
				this.register(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
				reply.writeNoException();
				return true;
			}
		}

		// Codes outside 1 to 31, other than the interface query, fall to Binder.onTransact.
		return super.onTransact(code, data, reply, flags);
	}
}

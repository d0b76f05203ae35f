package net.valmebex.service;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Binder interface for the SIP service. SipServiceStub maps each method to a transaction code:
 * register is 1, then start 2 through setStringOption 31 in declaration order. Booleans travel as
 * ints. Any change here must match both the stub's dispatch and the proxy's parcel writes.
 */
public interface ISipService extends IInterface {
	void register(String account, String password, String realm, int expires, String host, String route) throws RemoteException;

	void start() throws RemoteException;

	int getState() throws RemoteException;

	int queryValue(String item, int value) throws RemoteException;

	void setMode(int mode) throws RemoteException;

	void setFlag(int flag, boolean value) throws RemoteException;

	void setStatus(int status) throws RemoteException;

	boolean authenticate(String source, String target, String password) throws RemoteException;

	void setPropertyValue(int key, String value, int priority) throws RemoteException;

	void setFeature(int feature, boolean value) throws RemoteException;

	void setVolume(int volume) throws RemoteException;

	void setTimeout(int timeout) throws RemoteException;

	void setAddressFor(int key, String address) throws RemoteException;

	void setParameter(int key, int value) throws RemoteException;

	boolean hasCapability(int capability) throws RemoteException;

	boolean isRegistered() throws RemoteException;

	boolean isConnected() throws RemoteException;

	void setEnabled(boolean enabled) throws RemoteException;

	boolean isBusy() throws RemoteException;

	void setAutoAnswer(boolean value) throws RemoteException;

	boolean isRunning() throws RemoteException;

	void setMuted(boolean muted) throws RemoteException;

	void setRingDuration(int value) throws RemoteException;

	boolean isSpeakerOn() throws RemoteException;

	int getLevel(int level) throws RemoteException;

	int getCount(int count) throws RemoteException;

	String getNameAt(int index) throws RemoteException;

	String getAddressAt(int index) throws RemoteException;

	void removeAt(int index) throws RemoteException;

	void deleteAccount(String login) throws RemoteException;

	void setStringOption(String option, int level) throws RemoteException;
}

package com.jalvatra.sip;

/**
 * Connect and register failures arrive as SessionException. SipLinkClient casts getMessageFilter's
 * result to AbstractMessageHandler when logging SMS messages.
 */
public interface SipSession
{
	void connect() throws SessionException;

	void register(SipHeaders params) throws SessionException;

	void addSessionListener(SessionListener listener);

	void disconnect();

	void removeSessionListener(SessionListener listener);

	boolean isConnected();

	boolean isRegistered();

	boolean isBusy();

	int getStatus();

	void unregister() throws SessionException;

	SipHeaders getAccount();

	CallControl getCallManager();

	CodecProvider getCodecProvider();

	CallAudio getCallAudio();

	ProfileHolder getCommandSink();

	MessageFilter getMessageFilter();

	MailboxSource getMailboxSource();

	boolean isTunnelEnabled();
}

package com.jalvatra.account;

import java.io.IOException;

public interface AccountSettings {
	/**
	 * Can fail in two ways, with a false result or with an IOException, and callers must handle
	 * both.
	 */
	public boolean load(String file) throws IOException;

	public String getDisplayName();

	public String getUsername();

	public String getPassword();

	public String getDomain();

	public String getProxy();

	public String getTransport();

	public int getPort();

	public String getCodecs();

	public String getUserAgent();

	public boolean isEnabled();

	public boolean isSecure();

	public boolean isAutoRegister();

	public int getExpiry();

	public int getRetryInterval();

	public Resolution getResolution();

	public int getMaxCalls();

	public int getKeepAlive();

	public int getPriority();

	public int getLocalPort();

	public boolean isDefault();
}

package com.jalvatra.account;

import java.io.IOException;

public interface AccountSettings {
	/**
	 * Can fail in two ways, with a false result or with an IOException, and callers must handle
	 * both.
	 */
	public boolean activate(String serial) throws IOException;

	public boolean isActivated();

	/**
	 * Re-reads the settings file.
	 */
	public void load();

	/**
	 * Puts the default back in place of every integer setting that is not a whole number.
	 */
	public void validate();

	/**
	 * Writes the settings to their file.
	 */
	public void apply();

	public String getDisplayName();

	public String getUserName();

	public String getPassword();

	public String getDomain();

	public String getAuthUserName();

	public String getOutboundProxy();

	public boolean isKeyTonesEnabled();

	public boolean isVibrationEnabled();

	public String getVoiceNumber();

	public int getFrameRate();

	public Resolution getResolution();

	public int getBitRate();
}

package com.jalvatra.log;

/**
 * Wrapper for log method. Implement this interface so this library can log messages raised.
 */
public interface LogSink
{
	/**
	 * Logs the info message given.
	 *
	 * @param text   Text of log message.
	 */
	void info(String text);

	/**
	 * Logs the warn message given.
	 *
	 * @param text   Text of log message.
	 */
	void warn(String text);
}

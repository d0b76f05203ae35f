package com.jalvatra.log;

/**
 * <P>
 *   Globally-accessible log. Use {@link #setSink(LogSink sink)} setSink() to attach log or set null to detach from
 *   logging.
 * </P>
 * <P>
 *   By default logging for this library is turned off.
 * </P>
 */
public final class Log
{
	/**
	 * Attached sink.
	 */
	private static LogSink sink;

	/**
	 * <P>
	 *   Sets the sink objects for this log. All calls to {@link #info(java.lang.String)} or
	 *   {@link #warn(java.lang.String)} will be made to attached log. Detach any sink by setting new sink to null
	 *   value (default).
	 * </P>
	 *
	 * @param newSink   New sink for the log. Set to null to shutting logs down.
	 */
	public static final void setSink(LogSink newSink)
	{
		// One static sink serves every caller in the class loader. Replacing it redirects all
		// later messages.
		sink = newSink;
	}

	/**
	 * Logs info object.
	 *
	 * @param message   Message to send to the log.
	 */
	public static final void info(String message)
	{
		// With no sink attached, messages are discarded.
		if (sink != null)
			sink.info(message);
	}

	/**
	 * Logs warning object.
	 *
	 * @param message   Message to send to the log.
	 */
	public static final void warn(String message)
	{
		if (sink != null)
			sink.warn(message);
	}
}

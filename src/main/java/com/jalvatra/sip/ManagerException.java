package com.jalvatra.sip;

/**
 * Exception thrown when call operation goes wrong.
 */
public final class ManagerException extends Exception
{
	/**
	 * Creates exception.
	 *
	 * @param cause   The exception that has been caught and now causes this new
	 *                exception to be thrown.
	 */
	public ManagerException(Throwable cause)
	{
		// The original failure is kept and returned by getCause.
		super(cause);
	}

	/**
	 * Instantiates new call exception with null message.
	 */
	public ManagerException()
	{
	}
}

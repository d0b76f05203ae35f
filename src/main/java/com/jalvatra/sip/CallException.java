package com.jalvatra.sip;

/**
 * Exception thrown when significant exception during call operation is reached.
 */
public final class CallException extends Exception
{
	/**
	 * Instantiates new call exception with given message.
	 *
	 * @param message   Message of the exception.
	 */
	public CallException(String message)
	{
		super(message);
	}

	/** Constructs a new instance of {@code CallException} with the specified cause. A cause is another exception
	 * that was thrown during some operation in the constructed exception's scope.
	 *
	 * @param cause   The exception that has been caught and now causes this new
	 *                exception to be thrown.
	 */
	public CallException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * Has no message and no cause. Conference uses this form for every refusal, so getMessage and
	 * getCause return null.
	 */
	public CallException()
	{
	}
}

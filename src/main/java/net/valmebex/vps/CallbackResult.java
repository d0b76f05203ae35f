/*
 * Plain holder for one parsed server reply, filled field by field by ResultParser; code stays 0
 * until a code element is read, and getResult treats that as no result.
 */
package net.valmebex.vps;

/**
 * Callback result POJO.
 */
final class CallbackResult
{      
	/**
	 * Result code.
	 * See {@link ResultMessages} for code/message resolution.
	 */
	public int code;
	
	/**
	 * Result text.
	 */
	public String text;
	
	/**
	 * Account state.
	 */
	public String accountState;
	
	/**
	 * Client identifier in server callback sessions.
	 */
	public String guid;

	@Override
	public final String toString() {
		return "code=" + code + " text=\"" + text + "\"" + " accountState=" + accountState + " guid=" + guid;
	}
}

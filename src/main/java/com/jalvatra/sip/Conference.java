package com.jalvatra.sip;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents conference of calls.
 */
public final class Conference extends SipCall
{
	/**
	 * List of conferenced calls.
	 */
	private List calls;

	/**
	 * Primary call of the conference.
	 */
	private SipCall primaryCall;

	/**
	 * Just creates the conference object.
	 */
	public Conference()
	{
		super(2);
		setState(4);
		setDirection(1);
		setMediaState(1);
		calls = new LinkedList();
	}

	/**
	 * Changes to state 4 are ignored, all other changes are passed to the superclass.
	 */
	@Override
	protected final void dispatchStateChange(int oldState, int newState)
	{
		// State 4 is the state the constructor sets. Changes into it do not reach the superclass
		// handler.
		if (newState != 4)
			super.dispatchStateChange(oldState, newState);
	}

	/**
	 * Throws CallException because conference can't be in conference.
	 *
	 * @param parent   Future parent.
	 */
	protected final void setParent(SipCall parent) throws CallException
	{
		throw new CallException();
	}

	/**
	 * <P>
	 *   Does nothing because conference can't have single remote number.
	 * </P>
	 *
	 * @param number   Remote number.
	 */
	@Override
	protected final void setRemoteNumber(String number)
	{
	}

	/**
	 * Puts all calls in or out of the conference audio.
	 *
	 * @param inConference   <B>true</B> to join the conference audio.
	 */
	@Override
	protected final void setInConference(boolean inConference) throws CallException
	{
		// Every call is tried even after one fails, and the conference's own flag is set
		// regardless. Afterwards a single CallException without a cause reports any failure.
		boolean error = false;
		for (Iterator it = calls.iterator(); it.hasNext(); )
		{
			SipCall call = (SipCall) it.next();
			try    { call.setInConference(inConference); }
			catch (CallException ex) { error = true; }
		}
		super.setInConference(inConference);
		if (error)
			throw new CallException();
	}

	/**
	 * <P>
	 *   Adds call to conference. If call is already conference and terminated then its calls are simply added to
	 *   this conference and that conference is ended. Otherwise the call is added and joins the conference audio.
	 *   Parent of added calls is changed to this conference.
	 * </P>
	 *
	 * @param call   Call to be added to conference.
	 */
	protected final void addCall(SipCall call)
	{
		// A conference argument must be a Conference, or the cast throws ClassCastException.
		if (call.isConference())
		{
			for (Iterator it = ((Conference) call).calls.iterator(); it.hasNext(); )
			{
				SipCall child = (SipCall) it.next();
				calls.add(child);
				child.owner = this;
			}

			((Conference) call).calls.clear();
			// The source list was emptied first, so the source's hangUp no longer reaches the
			// moved calls. 5 is the same state hangUp sets.
			call.setState(5);
		}
		else
		{
			calls.add(call);
			// Assigned directly, so no setParent override runs.
			call.owner = this;
			// A call whose audio fails to join still joins the conference.
			try    { call.setInConference(true); }
			catch (CallException ex) { }
		}
	}

	/**
	 * <P>
	 *   Does nothing because conferences has no local number.
	 * </P>
	 *
	 * @param number   Call local number.
	 */
	@Override
	protected final void setLocalNumber(String number)
	{
	}

	/**
	 * <P>
	 *   Does nothing for conferences.
	 * </P>
	 */
	@Override
	protected final void answer(boolean video)
	{
	}

	/**
	 * <P>
	 *   Removes call from conference. Additionally fixes primary call and sets parent of the removed call to
	 *   null. The removed call leaves the conference audio, so that endCall no longer counts it as a member.
	 * </P>
	 *
	 * @param call   Call to remove.
	 */
	protected final void removeCall(SipCall call)
	{
		calls.remove(call);
		call.owner = null;
		// Errors in leaving the conference audio are ignored.
		try    { call.setInConference(false); }
		catch (CallException ex) { }

		// The first remaining call becomes primary, whichever call was removed. It is null once
		// the conference is empty.
		if (getCallCount() == 0)
			primaryCall = null;
		else
			primaryCall = getCall(0);
	}

	/**
	 * Does nothing because conferences has no display name.
	 *
	 * @param displayName   Call display name.
	 */
	protected final void setDisplayName(String displayName)
	{
	}

	/**
	 * Not supported by conferences, always throws CallException.
	 *
	 * @param suspended   Requested state.
	 */
	protected final void setSuspended(boolean suspended) throws CallException
	{
		throw new CallException();
	}

	/**
	 * Gets call with given index.
	 *
	 * @param index   Index of call to get.
	 * @return        Call under index.
	 */
	public final SipCall getCall(int index)
	{
		// The index must be from 0 to getCallCount() - 1, or the list throws
		// IndexOutOfBoundsException.
		return (SipCall) calls.get(index);
	}

	/**
	 * Sets primary call.
	 *
	 * @param call   Call that is primary call.
	 */
	protected final void setPrimaryCall(SipCall call)
	{
		primaryCall = call;
	}

	/**
	 * Sends dtmf to every call in conference.
	 *
	 * @param digits    Digits to send.
	 */
	@Override
	protected final void sendDtmf(String digits) throws CallException
	{
		// Same policy as setInConference: every call gets the digits, and one exception reports any
		// failure.
		boolean error = false;
		for (Iterator it = calls.iterator(); it.hasNext(); )
		{
			SipCall call = (SipCall) it.next();
			try    { call.sendDtmf(digits); }
			catch (CallException ex) { error = true;}
		}
		if (error)
			throw new CallException();
	}

	/**
	 * Throws CallException because conference can't be transferred.
	 *
	 * @param number  Number to transfer to.
	 */
	@Override
	protected final void transfer(String number) throws CallException
	{
		throw new CallException();
	}

	/**
	 * Conference objects always return <B>true</B>.
	 */
	@Override
	public final boolean wasAnswered()
	{
		return true;
	}

	/**
	 * Gets address of call. In case of conference this is "Conference".
	 *
	 * @return Call address.
	 */
	@Override
	public final String getTag()
	{
		return "Conference";
	}

	/**
	 * Gets number of remote party. In case of conference this is "Conference".
	 *
	 * @return Remote number.
	 */
	@Override
	public final String getRemoteNumber()
	{
		return "Conference";
	}

	/**
	 * Gets local party number. In case of conference this is "Conference".
	 *
	 * @return Local party number.
	 */
	@Override
	public final String getLocalNumber()
	{
		return "Conference";
	}

	/**
	 * Gets display name.
	 *
	 * @return Display name (always returns null).
	 */
	@Override
	public final String getDisplayName()
	{
		return null;
	}

	/**
	 * Gets the call id as text.
	 *
	 * @return Call id text (always returns null, a conference has no call id).
	 */
	@Override
	public final String getCallIdText()
	{
		return null;
	}

	/**
	 * Throws CallException because conferences can't be answered.
	 */
	protected final void answer() throws CallException
	{
		throw new CallException();
	}

	/**
	 * Throws CallException because a conference is not dialed; it is made of connected calls.
	 */
	@Override
	protected final void dial() throws CallException
	{
		throw new CallException();
	}

	/**
	 * Throws CallException because conference can't be bridged.
	 *
	 * @param other   Call to bridge with.
	 */
	@Override
	protected final void bridgeWith(SipCall other) throws CallException
	{
		throw new CallException();
	}

	/**
	 * Hangs up all calls in conference and sets conference's state to ended.
	 */
	@Override
	protected final void hangUp()
	{
		// Iterates a copy, so the loop is unaffected if hanging up a call changes the list.
		Object[] calls = this.calls.toArray();
		for (int i=0, l=calls.length; i<l; i++)
		{
			SipCall call = (SipCall) calls[i];
			try    { call.hangUp(); }
			catch (CallException ex) { }
		}
		// Set even when some hang-ups failed.
		setState(5);
	}

	@Override
	public final String toString()
	{
		// One line per call, each ending in a newline. An empty conference gives "".
		String result = "";
		for (Iterator it = calls.iterator(); it.hasNext(); )
			result = result + (SipCall) it.next() + "\n";
		return result;
	}

	/**
	 * Gets number of calls in conference.
	 *
	 * @return Number of calls in conference.
	 */
	public final int getCallCount()
	{
		return calls.size();
	}

	/**
	 * Gets calls that are part of conference.
	 *
	 * @return Calls that are part of conference.
	 */
	protected final List getCalls()
	{
		// Returns the live list. Changes made through it bypass addCall and removeCall.
		return calls;
	}

	/**
	 * Gets primary call.
	 *
	 * @return Primary call.
	 */
	protected final SipCall getPrimaryCall()
	{
		return primaryCall;
	}
}

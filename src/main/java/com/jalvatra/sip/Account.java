package com.jalvatra.sip;

public final class Account
{
	private final String name;
	private int rank;
	private final int type;
	private boolean enabled;

	public Account(String name, int rank, int type)
	{
		this.name = name;
		this.type = type;
		this.rank = rank;
	}

	public final String getName()
	{
		return name;
	}

	public final void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}

	public final int getEffectiveRank()
	{
		// A disabled account ranks 0 whatever its stored rank. enabled starts false, so a new
		// account ranks 0 until setEnabled(true).
		return enabled ? rank : 0;
	}

	public final boolean isPrimary()
	{
		return type == 1;
	}
}

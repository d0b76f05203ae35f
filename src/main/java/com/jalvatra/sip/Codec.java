/*
 * Describes one codec by name, a preference rank and a type flag. The rank it reports depends on
 * whether the codec is enabled.
 */
package com.jalvatra.sip;

public final class Codec
{
	private final String name;
	private int rank;
	private final int type;
	private boolean enabled;

	public Codec(String name, int rank, int type)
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
		// A disabled codec ranks 0 whatever its stored rank. enabled starts false, so a new
		// codec ranks 0 until setEnabled(true).
		return enabled ? rank : 0;
	}

	public final boolean isVideo()
	{
		// Only type 1 counts as video; any other value, including 0, does not.
		return type == 1;
	}
}

/*
 * Lifetime rule for a stored entry, read by DataStoreHandler when it sets the expiry time.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data.store;

import java.io.Serializable;

/**
 * How long a stored entry lives: {hours, minutes} after it was stored; it is kept in memory.
 */
public class SDSMemBehavior implements Serializable
{
	private static final long serialVersionUID = 3353826930785106787L;

	private final int[]	_lifetime;

	public SDSMemBehavior(int[] lifetime)
	{
		_lifetime = lifetime;
	}

	public long getLifetimeMillis()
	{
		// Missing elements count as 0. {2, 30} gives 150 minutes, which is 9000000 ms; {5} gives
		// 18000000 ms; and {} gives 0, so the entry is stale almost as soon as it is stored.
		long hours = _lifetime.length > 0 ? _lifetime[0] : 0;
		long minutes = _lifetime.length > 1 ? _lifetime[1] : 0;
		return (hours * 60 + minutes) * 60000L;
	}
}

/*
 * Coordinates two threads through this object's monitor, since every method synchronizes on it.
 * releaseLock sets the flag and wakes waiters, and lockAndWait tests the flag before each wait, so
 * an earlier release is never missed.
 */
package com.melvitro.util;

/**
 * A one-shot lock between a worker and the caller that waits for it: the caller blocks in
 * lockAndWait until the worker calls releaseLock, or until the given time has passed, in which case
 * the lock counts as auto-released. A release before the wait lets the wait return at once.
 */
public class LockObject
{
	private final String	_name;
	private final long		_autoReleaseMs;
	/**
	 * Never reset, so an instance serves one wait only.
	 */
	private boolean			_released		= false;
	/**
	 * True only when the deadline, not releaseLock, ended the wait.
	 */
	private boolean			_autoReleased	= false;

	//---
	public LockObject(String name, long autoReleaseMs)
	{
		_name = name;
		_autoReleaseMs = autoReleaseMs;
	}

	//---
	public synchronized void lockAndWait() throws InterruptedException
	{
		// The deadline is fixed once. wait can return early or spuriously, so the loop recomputes
		// what is left each round.
		long end = System.currentTimeMillis() + _autoReleaseMs;
		while (!_released)
		{
			long left = end - System.currentTimeMillis();
			// A timeout of zero or less auto-releases at once, so the code never calls wait(0),
			// which would block with no limit.
			if (left <= 0)
			{
				_autoReleased = true;
				_released = true;
				break;
			}
			wait(left);
		}
	}

	public synchronized void releaseLock()
	{
		_released = true;
		notifyAll();
	}

	public synchronized boolean isAutoReleased()
	{
		return _autoReleased;
	}

	@Override
	public String toString()
	{
		return "LockObject " + _name;
	}
}

/*
 * Holds request threads as a list under a name, and starts and joins them together.
 */
package com.lanbelor.generalpurpose.utils.thread;

import java.util.ArrayList;

/**
 * A named group of request threads run side by side.
 */
public class MultiThreadContainer<RQ, RSP> extends ArrayList<BaseMultiThread<RQ, RSP>>
{
	private static final long	serialVersionUID	= -1264553693224574510L;

	private final String		_name;

	//---
	public MultiThreadContainer(String name)
	{
		_name = name;
	}

	public String getName()
	{
		return _name;
	}

	/**
	 * Starts the threads not yet started and waits until all have finished.
	 */
	public void waitForAll() throws InterruptedException
	{
		for (BaseMultiThread<RQ, RSP> thread : this)
		{
			// Threads already started, for instance with autoStart, are only joined; starting one
			// twice would throw IllegalThreadStateException.
			if (thread.getState() == Thread.State.NEW)
			{
				thread.start();
			}
		}
		// Joining only after every start lets the threads run in parallel; an interrupt ends the
		// wait early.
		for (BaseMultiThread<RQ, RSP> thread : this)
		{
			thread.join();
		}
	}
}

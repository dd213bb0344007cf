/*
 * Runs exec on the stored request in this thread and keeps its result or the Exception it threw.
 * Callers join the thread before reading getRsp or getException.
 */
package com.lanbelor.generalpurpose.utils.thread;

/**
 * A thread that answers one request. The response, or the exception that ended the work, is kept
 * for the caller after the thread has finished.
 */
public abstract class BaseMultiThread<RQ, RSP> extends Thread
{
	private final RQ	_rq;
	private RSP			_rsp		= null;
	private Exception	_exception	= null;

	//---
	public BaseMultiThread(String name, RQ rq, boolean autoStart)
	{
		super(name);
		_rq = rq;
		// With autoStart the thread starts inside this constructor, before any subclass
		// constructor body has run, so exec must not rely on state a subclass sets there.
		if (autoStart)
		{
			start();
		}
	}

	public BaseMultiThread(RQ rq, boolean autoStart)
	{
		this("BaseMultiThread", rq, autoStart);
	}

	public BaseMultiThread(RQ rq)
	{
		this(rq, false);
	}

	//---
	public abstract RSP exec(RQ rq) throws Exception;

	@Override
	public void run()
	{
		try
		{
			_rsp = exec(_rq);
		}
		catch (Exception e)
		{
			// Only Exception is caught; an Error ends the thread without being recorded.
			_exception = e;
		}
	}

	//---
	public RQ getRq()
	{
		return _rq;
	}

	/**
	 * The response, or null while running or when the work failed.
	 */
	public RSP getRsp()
	{
		return _rsp;
	}

	public Exception getException()
	{
		return _exception;
	}
}

/*
 * Every executor operation goes through run: name it handler.execName, use the caller's
 * Transaction or make one, validate, call the step, log any failure to the transaction, and stop
 * only a transaction made here.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.log.base.Action;

/**
 * How an executor runs one operation of a handler. Without a transaction it makes its own and
 * writes it when done. An EhrException passes unchanged, any other exception is given on as an
 * EhrException.
 */
public class SExecPlan
{
	/**
	 * The operation an executor runs.
	 */
	interface Step<R>
	{
		R call(Transaction t) throws Exception;
	}

	private final EhrBasePluginHandler<?>	_handler;
	private final String					_execName;

	//---
	public SExecPlan(EhrBasePluginHandler<?> handler, String execName)
	{
		_handler = handler;
		_execName = execName;
	}

	//---
	protected EhrBasePluginHandler<?> getHandler()
	{
		return _handler;
	}

	public String getExecName()
	{
		return _execName;
	}

	/**
	 * Checks the request before the operation runs; this plan accepts any.
	 */
	protected void validate(Object rq, Transaction t) throws EhrException
	{
	}

	//---
	<R> R run(Object rq, Transaction t, Step<R> step) throws EhrException
	{
		// E.g. handler PixFeedHandler with exec name insertPatient gives
		// PixFeedHandler.insertPatient.
		String name = _handler.getHandlerName() + "." + _execName;
		Transaction own = null;
		if (t == null)
		{
			own = new Transaction(new Action(_execName), name, _handler.getClass().getSimpleName());
			t = own;
		}
		try
		{
			// Validation sits inside the try, so its EhrException is logged like one from the
			// step.
			validate(rq, t);
			return step.call(t);
		}
		catch (EhrException e)
		{
			t.addError(name + ": " + e.getMessage());
			throw e;
		}
		catch (Exception e)
		{
			t.addError(name + ": failed", e);
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, e);
		}
		finally
		{
			// A caller's transaction stays open for the caller to stop.
			if (own != null)
			{
				own.stop();
			}
		}
	}
}

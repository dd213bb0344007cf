/*
 * Works like SHandlerExecRspRq but hands the caller's extra object straight to exec; the plan
 * validates only the request, never the object, so a null object reaches exec.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * An operation that answers a request with a response and is given an object of the caller's
 * (a listener, say); execBase runs it by its plan.
 */
public abstract class SHandlerExecRspRqUsrObj<R, Q, U>
{
	private final SExecPlan	_plan;

	//---
	public SHandlerExecRspRqUsrObj(EhrBasePluginHandler<?> handler, String execName)
	{
		this(new SExecPlan(handler, execName));
	}

	public SHandlerExecRspRqUsrObj(SExecPlan plan)
	{
		_plan = plan;
	}

	//---
	protected abstract R exec(Q rq, U usrObj, Transaction t) throws Exception;

	public R execBase(Q rq, U usrObj, Transaction t) throws EhrException
	{
		// Only the transaction may change: the plan's own replaces a null t.
		return _plan.run(rq, t, tt -> exec(rq, usrObj, tt));
	}
}

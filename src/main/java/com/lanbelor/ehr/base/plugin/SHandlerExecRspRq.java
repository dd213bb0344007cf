/*
 * Subclasses implement exec and callers use execBase, which lets the plan validate the request,
 * runs exec with the plan's transaction and returns its response as is.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * An operation that answers a request with a response; execBase runs it by its plan.
 */
public abstract class SHandlerExecRspRq<R, Q>
{
	private final SExecPlan	_plan;

	//---
	public SHandlerExecRspRq(EhrBasePluginHandler<?> handler, String execName)
	{
		this(new SExecPlan(handler, execName));
	}

	/**
	 * Takes a prepared plan, e.g. SExecPlanSessionRqValidation for request checks.
	 */
	public SHandlerExecRspRq(SExecPlan plan)
	{
		_plan = plan;
	}

	//---
	protected abstract R exec(Q rq, Transaction t) throws Exception;

	public R execBase(Q rq, Transaction t) throws EhrException
	{
		return _plan.run(rq, t, tt -> exec(rq, tt));
	}
}

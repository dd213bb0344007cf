/*
 * Subclasses implement exec and callers use execBase, which gives the plan a null request; a
 * SExecPlanSessionRqValidation plan would therefore refuse every call.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * An operation without request that gives a response; execBase runs it by its plan.
 */
public abstract class SHandlerExecRsp<R>
{
	private final SExecPlan	_plan;

	//---
	public SHandlerExecRsp(EhrBasePluginHandler<?> handler, String execName)
	{
		this(new SExecPlan(handler, execName));
	}

	/**
	 * The plain plan from the other constructor accepts the null request.
	 */
	public SHandlerExecRsp(SExecPlan plan)
	{
		_plan = plan;
	}

	//---
	protected abstract R exec(Transaction t) throws Exception;

	public R execBase(Transaction t) throws EhrException
	{
		return _plan.run(null, t, tt -> exec(tt));
	}
}

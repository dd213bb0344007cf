/*
 * Subclasses implement exec and callers use execBase, which runs exec with the plan's transaction
 * and returns null to fit the plan's generic step.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * An operation that takes a request and gives nothing back; execBase runs it by its plan.
 */
public abstract class SHandlerExecRq<Q>
{
	private final SExecPlan	_plan;

	//---
	public SHandlerExecRq(EhrBasePluginHandler<?> handler, String execName)
	{
		this(new SExecPlan(handler, execName));
	}

	/**
	 * Pass a SExecPlanSessionRqValidation here to have session and request checked.
	 */
	public SHandlerExecRq(SExecPlan plan)
	{
		_plan = plan;
	}

	//---
	protected abstract void exec(Q rq, Transaction t) throws Exception;

	public void execBase(Q rq, Transaction t) throws EhrException
	{
		_plan.run(rq, t, tt -> {
			exec(rq, tt);
			return null;
		});
	}
}

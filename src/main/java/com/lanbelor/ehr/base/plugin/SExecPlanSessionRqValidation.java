/*
 * Refuses to run before the handler is bound to a session, or with a null request, by throwing
 * PLUGIN_EXEC with NO_SESSION or NO_REQUEST, which SExecPlan logs.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * A plan that runs the operation only for a handler bound to a session and a request that is not
 * null.
 */
public class SExecPlanSessionRqValidation extends SExecPlan
{
	//---
	public SExecPlanSessionRqValidation(EhrBasePluginHandler<?> handler, String execName)
	{
		super(handler, execName);
	}

	//---
	@Override
	protected void validate(Object rq, Transaction t) throws EhrException
	{
		// The session is checked first, so a call lacking both reports NO_SESSION.
		if (getHandler().getSession() == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, getExecName() + ": NO_SESSION");
		}
		if (rq == null)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, getExecName() + ": NO_REQUEST");
		}
	}
}

/*
 * Handles servlet requests routed to this plugin. It checks the request's Act parameter against
 * its own action name; on a mismatch it records an error on the transaction and throws a plugin
 * exception. Otherwise it hands off to a private step that only prints one line to standard
 * output.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

public class AffinityDomainServletExecuter implements EhrBasePluginServletExecuter
{
	public static final String ACTION = "AffinityDomainAction";

	//---
	public void executeServletRequest(
	        LoaderData ld,
	        EhrSessionBase session,
	        Transaction t)
	    throws Exception
	{
		String action = ld.getParameter("Act");
		if (!action.equals(ACTION))
		{
			t.addError(
			        "AffinityDomainServletExecuter.executeServletRequest: found "
			                + "ACTION=" + " " + action
			                + "expected " + "ACTION=" + " " + ACTION);
			throw new EhrException(
			        EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
		}

		// Reached only when the Act parameter equals ACTION exactly, case included.
		_doSomeThingWithSomething(ld, session, t);
	}

	private void _doSomeThingWithSomething(
	        LoaderData ld,
	        EhrSessionBase session,
	        Transaction t)
	    throws EhrException
	{
		// Output goes to System.out rather than to the transaction t, and nothing in ld or session
		// is read.
		System.out
			.println(
			        "AffinityDomainServletExecuter"
			                + "._doSomeThingWithSomething: "
			                + "have done something with something"
			                + " -> now having something else");
	}
}

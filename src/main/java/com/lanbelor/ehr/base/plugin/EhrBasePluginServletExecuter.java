/*
 * LoaderServlet calls it with the request wrapper, the caller's session and a transaction the
 * servlet stops; a thrown exception becomes a 500 unless the response is committed.
 */
package com.lanbelor.ehr.base.plugin;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Answers the loader servlet's requests for one action ("Act"); a plug-in registers it on its
 * session with EhrSessionBase.addServletExecuter.
 */
public interface EhrBasePluginServletExecuter
{
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, Transaction t) throws Exception;
}

/*
 * Callback interface of EhrApplication: reload passes the shared code mapper, and destroy calls
 * beforeDestroy on all listeners, then afterDestroy on the same ones.
 */
package com.lanbelor.ehr.base.session;

import com.lanbelor.ehr.base.common.codemap.EhrCodeMapper;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Told when the application's configuration was reloaded and around its end.
 */
public interface EhrApplicationListener
{
	public void beforeDestroy(Transaction t);

	public void afterReloadApplCfgs(EhrCodeMapper cm, Transaction t);

	public void afterDestroy(Transaction t);
}

/*
 * Narrow public contract through which other code obtains the affinity domain configuration
 * response, passing its own transaction through to the plugin.
 */
package com.lanbelor.ehr.base.plugin.affinityDomain;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.melvitro.archive.log.transaction.Transaction;

public interface AffinityDomainPluginAccess extends EhrBasePluginAccess
{
	public AffinityDomainRsp getAffDomCfg(Transaction t) throws EhrException;
}

/*
 * Defines the configuration keys the authorization plugin reads: four boolean rights and one
 * string array of denied confidentiality codes, all under the AUTHORIZATION section and the Rights
 * group. The plugin reads these keys on each decision through its configuration object.
 */
package com.lanbelor.authorization.plugin;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * The rights of the session's user (not set means not granted) and the confidentiality codes
 * whose documents the user may neither see nor retrieve.
 */
public class SpiritEhrAuthorizationPluginCfg extends EhrConfigBase
{
	public static final CfgKeyDefine	BOOL_documentQuery				= new CfgKeyDefine("AUTHORIZATION", "Rights", "documentQuery");
	public static final CfgKeyDefine	BOOL_documentFeedInsert			= new CfgKeyDefine("AUTHORIZATION", "Rights", "documentFeedInsert");
	public static final CfgKeyDefine	BOOL_documentTreeVisibility		= new CfgKeyDefine("AUTHORIZATION", "Rights", "documentTreeVisibility");
	public static final CfgKeyDefine	BOOL_documentRetrieve			= new CfgKeyDefine("AUTHORIZATION", "Rights", "documentRetrieve");
	public static final CfgKeyDefine	STR_deniedConfidentialityCodes	= new CfgKeyDefine("AUTHORIZATION", "Rights", "deniedConfidentialityCodes");

	/**
	 * The name handed to the base configuration is the same text as the creator's PLUGIN_NAME.
	 */
	SpiritEhrAuthorizationPluginCfg()
	{
		super("SpiritEhrAuthorizationPlugin");
	}

	/**
	 * No extra work follows the LDAP configuration, because the rights are read at decision time.
	 */
	@Override
	protected void afterSetLdapCfg(Transaction t) throws Exception
	{
	}
}

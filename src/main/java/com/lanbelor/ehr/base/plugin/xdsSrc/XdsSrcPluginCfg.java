/*
 * Holds the configuration key definitions for the XDS source plugin and hands the plugin name to
 * the base config class.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Config to store the needed configuration data for the xds source plugin.
 */
public class XdsSrcPluginCfg extends EhrConfigBase{

    /**
     * Each key pairs "XDS-SOURCE" with a group name and a key name, and the two ELGA keys share
     * the ownDocument_setId prefix.
     */
    public static final CfgKeyDefine BOOL_forceSecure = new CfgKeyDefine("XDS-SOURCE", "General", "forceSecure");
    /**
     * This is a plain String constant rather than a CfgKeyDefine, so it is a fixed value, not a
     * configuration key.
     */
    public static final String       SOAP_1_2_PROTOCOL = "SOAP 1.2 Protocol";

    public static final CfgKeyDefine BOOL_allowForeignLifecycling = new CfgKeyDefine("XDS-SOURCE", "General", "allowForeignLifecycling");

    public static final CfgKeyDefine isElgaOwnDocumentSetId          = new CfgKeyDefine("XDS-SOURCE", "ELGA", "ownDocument_setIdActive");
    public static final CfgKeyDefine zgfHomeCommunity                = new CfgKeyDefine("XDS-SOURCE", "ELGA", "ownDocument_setIdHomeCommunity");

    /**
     * The constructor is package-private, so only code in this package, such as
     * XdsSrcEhrBasePlugin, can create this config.
     */
    XdsSrcPluginCfg(){
		super("XdsSrcPlugin");
	}


    @Override
	protected void afterSetLdapCfg(Transaction t) throws Exception{

	}

}

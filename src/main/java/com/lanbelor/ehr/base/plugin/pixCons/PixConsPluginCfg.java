package com.lanbelor.ehr.base.plugin.pixCons;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Configuration keys for the PIX consumer plugin. Each key is built from three strings; the
 * section named in the comments above a group is the second one.
 */
public class PixConsPluginCfg extends EhrConfigBase
{

    // =============  CfgKeyDefine configuration section "MQN-Paramters": for querying PIX  =============


    // mqnIdentifier: (used for Pix QueryPatients)
    public static final CfgKeyDefine STR_mqnIdentifier = new CfgKeyDefine("PIXQ-Paramters", "MQN-Paramters", "mqnIdentifier");


    // mqnText: (used for Pix QueryPatients)
    public static final CfgKeyDefine STR_mqnText = new CfgKeyDefine("PIXQ-Paramters", "MQN-Paramters", "mqnText");


    // mqnCodSys: (used for Pix QueryPatients)
    public static final CfgKeyDefine STR_mqnCodSys = new CfgKeyDefine("PIXQ-Paramters", "MQN-Paramters", "mqnCodSys");


    // =============  CfgKeyDefine configuration section "DomainRelated": for Pix related requests you can select domains for Pix Query or Retrieve  =============


    // selReturnDoms: domains selected for the returned ids
    public static final CfgKeyDefine STRA_selReturnDoms = new CfgKeyDefine("PIX-CONSUMER", "DomainRelated", "selReturnDoms");


    // domsNotUsedForPixQ: domains not used for the Pix Query request
    public static final CfgKeyDefine STRA_domsNotUsedForPixQ = new CfgKeyDefine("PIX-CONSUMER", "DomainRelated", "domsNotUsedForPixQ");


    // =============  CfgKeyDefine configuration section "PIXQ-Paramters": for querying PIX  =============
    // BOOL_useNameSpacePixQ: use the namespace within the PIX Query request
    // BOOL_useAuthIDPixQ:    use the authority id within the PIX Query request
    // BOOL_useAuthTypePixQ:  use the authority type within the PIX Query request
    //
    public static final CfgKeyDefine BOOL_useNameSpacePixQ = new CfgKeyDefine("PIX-CONSUMER", "PIXQ-Paramters", "useNameSpacePixQ");
    /**
     * The three query flags are independent, so any mix of namespace, authority id and authority
     * type can be sent in the PIX Query.
     */
    public static final CfgKeyDefine BOOL_useAuthIDPixQ = new CfgKeyDefine("PIX-CONSUMER", "PIXQ-Paramters", "useAuthIDPixQ");
    public static final CfgKeyDefine BOOL_useAuthTypePixQ = new CfgKeyDefine("PIX-CONSUMER", "PIXQ-Paramters", "useAuthTypePixQ");

    // =============  CfgKeyDefine configuration section "DomainRelated": for the domains found in the Pix response =============
    // BOOL_useNameSpaceRet: use the namespace for the returned pids
    // BOOL_useAuthIDRet:    use the authority id for the returned pids
    // BOOL_useAuthTypeRet:  use the authority type for the returned pids
    //
    public static final CfgKeyDefine BOOL_useNameSpaceRet = new CfgKeyDefine("PIX-CONSUMER", "DomainRelated", "useNameSpaceRet");
    /**
     * These are separate from the query flags above, so the returned pids may use different
     * identifier parts than the query did.
     */
    public static final CfgKeyDefine BOOL_useAuthIDRet = new CfgKeyDefine("PIX-CONSUMER", "DomainRelated", "useAuthIDRet");
    public static final CfgKeyDefine BOOL_useAuthTypeRet = new CfgKeyDefine("PIX-CONSUMER", "DomainRelated", "useAuthTypeRet");


    /**
     * Uses the plugin's name, so the configuration and the plugin share one name.
     */
    PixConsPluginCfg()
    {
        super(PixConsPluginCreator.PLUGIN_NAME);

    }

    /**
     * No further setup is needed once the LDAP configuration is set.
     */
    @Override
    protected void afterSetLdapCfg(Transaction t) throws Exception
    {


    }
}

/*
 * Holds the configuration key definitions the plugin reads, plus a config object identified by the
 * plugin's name. Each key is a triple: two grouping strings and an entry name. All keys are public
 * static constants, shared by every instance.
 */
package com.lanbelor.ehr.base.plugin.pdqCons;

import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * The keys fall into three groups. The first pairs "PD-CONSUMER" with "PDQ-Parameters" and holds
 * usedPdqAlgorithm, nameTypeCode and maxResults. The second pairs "PDQ-Parameters" with
 * "MQN-Parameters" and holds the three mqn entries. The third pairs "PD-CONSUMER" with
 * "DomainRelated" and holds selectedReturnDoms and the four use flags. Note that "PDQ-Parameters"
 * sits in second place in the first group but in first place in the second. Changing any string in
 * a triple changes which stored entry that key addresses.
 */
public class PdqConsPluginCfg extends EhrConfigBase
{
  //---------------------------------------------------------------------------

  public static final CfgKeyDefine STR_usedPdqAlgorithm = new CfgKeyDefine(
                                                                              "PD-CONSUMER",
                                                                              "PDQ-Parameters",
                                                                              "usedPdqAlgorithm");

  //---------------------------------------------------------------------------

  public static final CfgKeyDefine STR_nameTypeCode    = new CfgKeyDefine(
                                                                              "PD-CONSUMER",
                                                                              "PDQ-Parameters",
                                                                              "nameTypeCode");


  //---------------------------------------------------------------------------

  public static final CfgKeyDefine STR_mqnIdentifier      = new CfgKeyDefine(
                                                                              "PDQ-Parameters",
                                                                              "MQN-Parameters",
                                                                              "mqnIdentifier");

  //---------------------------------------------------------------------------

  public static final CfgKeyDefine STR_mqnText    = new CfgKeyDefine(
                                                                              "PDQ-Parameters",
                                                                              "MQN-Parameters",
                                                                              "mqnText");

  //---------------------------------------------------------------------------

  public static final CfgKeyDefine STR_mqnCodSys  = new CfgKeyDefine(
                                                                              "PDQ-Parameters",
                                                                              "MQN-Parameters",
                                                                              "mqnCodSys");

  //---------------------------------------------------------------------------

  public static final CfgKeyDefine STRA_selectedReturnDoms = new CfgKeyDefine(
                                                                              
                                                                              "PD-CONSUMER",
                                                                              "DomainRelated",
                                                                              "selectedReturnDoms");

  //---------------------------------------------------------------------------

  public static final CfgKeyDefine BOOL_useDomainsAsReturnDoms = new CfgKeyDefine(
                                                                              
                                                                              "PD-CONSUMER",
                                                                              "DomainRelated",
                                                                              "useDomainsAsReturnDoms");
  //---------------------------------------------------------------------------

  public static final CfgKeyDefine BOOL_useAuthID = new CfgKeyDefine(
                                                                              
                                                                              "PD-CONSUMER",
                                                                              "DomainRelated",
                                                                              "useAuthID");
  //---------------------------------------------------------------------------

  public static final CfgKeyDefine BOOL_useAuthType = new CfgKeyDefine(
                                                                              
                                                                              "PD-CONSUMER",
                                                                              "DomainRelated",
                                                                              "useAuthType");
  //---------------------------------------------------------------------------

  public static final CfgKeyDefine BOOL_useNameSpace = new CfgKeyDefine(
                                                                              
                                                                              "PD-CONSUMER",
                                                                              "DomainRelated",
                                                                              "useNameSpace");
  //---------------------------------------------------------------------------

  public static final CfgKeyDefine INT_maxResults = new CfgKeyDefine(
                                                                              
                                                                              "PD-CONSUMER",
                                                                              "PDQ-Parameters",
                                                                              "maxResults");

  //---------------------------------------------------------------------------

  PdqConsPluginCfg()
  {
    // Passing PLUGIN_NAME ties this config to the same identifier the plugin reports, so renaming
    // the constant moves both together.
    super(PdqConsPluginCreator.PLUGIN_NAME); // <- plugin name, identifies cfg 
  }
  
  /**
   * The override is empty, so this class does nothing extra when this step runs, and it ignores
   * the transaction.
   */
  protected void afterSetLdapCfg(Transaction transaction)
      throws Exception
  {
  }
  
}

/*
 * Holds the forms plugin configuration. It defines public keys in section "RFD"/"General" for the
 * form manager, receiver and archiver URLs, two flags and two file names, and builds a
 * template-ID-to-CdaType table from the "Form Configuration" entries. The plugin name is passed to
 * the base class. The afterSetLdapCfg hook ensures the config directory exists and then builds the
 * table. Until that hook has run, getFormID throws NullPointerException and getTemplateIdList
 * returns null.
 */
package com.lanbelor.ehr.base.plugin.forms;

import com.lanbelor.cfgmapper.CfgMapper;
import com.lanbelor.configuration.dataobjects.ConfigEntry;
import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.lanbelor.xds.codes.mapping.FormsCodeMapper;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FormsPluginCfg extends EhrConfigBase
{
  /**
   * Resolved once, when the class loads, from the FormsCodeMapper singleton, and shared by all
   * instances.
   */
  public final static File ConfigDirectory = FormsCodeMapper.instance().getCfgDir();

  public final static CfgKeyDefine STR_FormManagerURL = new CfgKeyDefine("RFD", "General", "FormManagerURL");
  public final static CfgKeyDefine STR_FormReceiverURL = new CfgKeyDefine("RFD", "General", "FormReceiverURL");
  public final static CfgKeyDefine STR_FormArchiverURL = new CfgKeyDefine("RFD", "General", "FormArchiverURL");
  public final static CfgKeyDefine BOL_IsExternal = new CfgKeyDefine("RFD", "General", "IsExternal");
  public final static CfgKeyDefine STR_PrepopFile = new CfgKeyDefine("RFD", "General", "PrepopFile");
  public final static CfgKeyDefine STR_ContextFile = new CfgKeyDefine("RFD", "General", "ContextFile");
  public final static CfgKeyDefine BOL_IsWriteAudits = new CfgKeyDefine("RFD", "General", "IsWriteAudits");

  private final static String CREA_CdaType = "CdaType";
  private final static String CREA_DocumentTemplateId = "DocumentTemplateId";

  /**
   * Each entry under this key carries a CdaType and a DocumentTemplateId value, and each entry
   * adds one row to the table.
   */
  private final static CfgKeyDefine CREA_ENTRY_ARRAY_FormIDSet = new CfgKeyDefine("RFD", "Form Configuration", CREA_CdaType);

  private HashMap<String, String> objFormIDSetMap;
  private List<String> objTemplateIdList;

  FormsPluginCfg()
  {
    super(FormsPluginCreator.PLUGIN_NAME);
  }

  protected void afterSetLdapCfg(Transaction t) throws Exception
  {
    // mkdirs also creates any missing parent directories.
    if (!ConfigDirectory.exists()) ConfigDirectory.mkdirs();
    createFormIDSetMap();
  }
  
  /**
   * Both collections are replaced on every call, so a repeated call drops the old rows. Both
   * values of each entry pass through CfgMapper.rplc before they are stored. For duplicate
   * template IDs, the map keeps the last CdaType while the list holds the ID once per entry:
   * entries (A,T1),(B,T1) give the map {T1=B} and the list [T1,T1]. A null or empty entry array
   * leaves both collections empty.
   */
  private void createFormIDSetMap() throws ConfigurationException
  {
    objTemplateIdList = new ArrayList<String>();
    objFormIDSetMap = new HashMap<String, String>();
    ConfigEntry[] objCreatedEntryArray = getConfigEntries(CREA_ENTRY_ARRAY_FormIDSet);
    if (objCreatedEntryArray != null && objCreatedEntryArray.length > 0)
    {
      String strCdaType;
      String strTemplateId;
      for (int i = 0; i < objCreatedEntryArray.length; ++i)
      {
        strCdaType = CfgMapper.rplc(objCreatedEntryArray[i].getStringValue(CREA_CdaType));
        strTemplateId = CfgMapper.rplc(objCreatedEntryArray[i].getStringValue(CREA_DocumentTemplateId));
        objFormIDSetMap.put(strTemplateId, strCdaType);
        objTemplateIdList.add(strTemplateId);
      }
    }
  }

  /**
   * Returns null for a template ID that no entry defined.
   */
  public String getFormID(String strTemplateId)
  {
    return objFormIDSetMap.get(strTemplateId);
  }
  
  /**
   * Returns the live list, not a copy, so any change a caller makes shows up in later reads.
   */
  public List<String> getTemplateIdList()
  {
    return objTemplateIdList; 
  }
}

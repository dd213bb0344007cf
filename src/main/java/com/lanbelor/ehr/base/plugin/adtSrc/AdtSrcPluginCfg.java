/*
 * Declares the configuration keys read by the provider ADT plugin, all in the ADT-SOURCE section.
 * From the reqDemogr list it derives a map of patient-DTO field definitions keyed by field index.
 * The map starts empty and is filled only when afterSetLdapCfg runs; after that, getMapReqDmg
 * hands out that same map instance.
 */
package com.lanbelor.ehr.base.plugin.adtSrc;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.config.CfgKeyDefine;
import com.lanbelor.ehr.base.config.EhrConfigBase;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldto.base.shared.DTOFieldDef;
import com.melvitro.cldto.base.shared.DtoInfo;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;

import java.util.HashMap;

/**
 * @brief	Config Interface for Provider ADT (aka Provider Patient Master) Plug-In for EHR
 *		
 */

public class AdtSrcPluginCfg extends EhrConfigBase
{
    // ----------------------- constants used for CFG keys
    public static final CfgKeyDefine STR_hl7Version          = new CfgKeyDefine("ADT-SOURCE", "General", "hl7Version");
    /**
     * Each key is a section, group and key name triple; the two PDF template keys sit in the
     * Report group and all others in General.
     */
    public static final CfgKeyDefine STR_printLabelPdfTemplate = new CfgKeyDefine("ADT-SOURCE", "Report", "printLabelPdfTemplate");
    public static final CfgKeyDefine STR_printPatPdfTemplate = new CfgKeyDefine("ADT-SOURCE", "Report", "printPatPdfTemplate");
    public static final CfgKeyDefine STRA_keepDoms           = new CfgKeyDefine("ADT-SOURCE", "General", "keepDoms");
    public static final CfgKeyDefine STRA_addRemDoms         = new CfgKeyDefine("ADT-SOURCE", "General", "addRemDoms");
    public static final CfgKeyDefine STRA_reqDemogr          = new CfgKeyDefine("ADT-SOURCE", "General", "reqDemogr");
    public static final CfgKeyDefine BOOL_autoGenPatId       = new CfgKeyDefine("ADT-SOURCE", "General", "autoGenPatId");
    public static final CfgKeyDefine BOOL_addNameSpaceToPatId= new CfgKeyDefine("ADT-SOURCE", "General", "addNameSpaceToPatId");
    public static final CfgKeyDefine BOOL_addDomainIdToPatId = new CfgKeyDefine("ADT-SOURCE", "General", "addDomainIdToPatId");
    public static final CfgKeyDefine BOOL_addDomIdTypeToPatId= new CfgKeyDefine("ADT-SOURCE", "General", "addDomIdTypeToPatId");
    public static final CfgKeyDefine BOOL_pdqRequery         = new CfgKeyDefine("ADT-SOURCE", "General", "pdqRequery");
    /**
     * Maps field index to field definition for the required demographics. It is rebuilt in place,
     * so references obtained earlier from getMapReqDmg see later rebuilds.
     */
    private HashMap<Integer,DTOFieldDef> mapReqDmg = new HashMap<Integer,DTOFieldDef> ();
    public static final CfgKeyDefine BOOL_flagPatOnReceive   = new CfgKeyDefine("ADT-SOURCE", "General", "flagPatOnReceive");

    // ----------------------- constructor for this config is package-private
    AdtSrcPluginCfg()
    {
        super(AdtSrcPluginCreator.PLUGIN_NAME);
    }


    /**
     * Hook that refreshes the required-demographics map from the current reqDemogr value; until it
     * runs, the map is empty.
     */
    protected void afterSetLdapCfg(Transaction t) throws Exception
    {
        this._createDtoFieldDefMapForReqDmgs();
    }
    
    // ------- getters for this service
    public HashMap<Integer,DTOFieldDef> getMapReqDmg() throws ConfigurationException   { return mapReqDmg; }

    private void _createDtoFieldDefMapForReqDmgs() throws Exception
    {
        String fieldName;
        int fieldIndex;
        DTOFieldDef fieldDef;        
        // Clearing first makes a rebuild drop fields that were removed from the configuration
        // instead of keeping stale entries.
        this.mapReqDmg.clear();
        
        // get some infos about the EHR patient DTO (type id 15)
        DtoInfo info = DtoInfoFacEHR.getInstance().getDtoInfo(15);
        // required demographics field names from config
        String[] reqDmg = this.getStrgArrayValueFor(STRA_reqDemogr);
        for (int i=0; i < reqDmg.length;i++)
        {
            fieldName = reqDmg[i];
            fieldIndex = info.getFieldDefIndex(fieldName);
            fieldDef = info.getFieldDef(fieldIndex);
            // Keys are field indexes, so a name listed twice yields one entry: for example, three
            // configured names with one repeat give a map of size two.
            mapReqDmg.put(fieldIndex, fieldDef);
        }
    }

}

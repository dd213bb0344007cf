/*
 * Gathers what an ADT client needs to know about this source into one response: the identifier
 * domains that may be added or removed, those that are kept, the required demographic fields, the
 * local working domain, the regional ID and the HL7 version. Domain IDs come from this plugin's
 * config and the affinity domain plugin's config. Each ID is resolved to a code item through the
 * application code mapper's "IDDomainCodes" table and stored in insertion-ordered maps keyed by
 * that ID. The one executor sends the transaction to _provideAdtInfo, which writes a count or
 * value to the info log for each part before setting it on the response.
 */
package com.lanbelor.ehr.base.plugin.adtSrc.handler;

import com.lanbelor.ehr.base.common.codemap.EhrCodeItem;
import com.lanbelor.ehr.base.common.codemap.EhrCodeMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRsp;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginCfg;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.tool.EhrCodeMapperTool;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldto.base.shared.DTOFieldDef;

import java.util.HashMap;
import java.util.LinkedHashMap;

/** implements the functionality of the adtSource during patient
 *  administration
 *
 */

public class AdtSrcInfoHandler extends EhrBasePluginHandler<AdtSrcPluginCfg>  {



    public final static String HANDLER_NAME = "AdtSrcInfoHandler";

    @Override
    protected String getHandlerName() {
        return AdtSrcInfoHandler.HANDLER_NAME;
    }

    private static final String HANDLE_ADTINFO = "provideAdtInfo";

    private SHandlerExecRsp<EhrAdtInfoRsp>  _provAdtInfoExec = new SHandlerExecRsp<EhrAdtInfoRsp>(this, HANDLE_ADTINFO) {
        protected EhrAdtInfoRsp exec( Transaction t) throws Exception { return _provideAdtInfo(t);}
    };
    public SHandlerExecRsp<EhrAdtInfoRsp>  getProvAdtInfoExec() { return _provAdtInfoExec; } 





    /**
     * Domain lookups outside the regional-ID block are not caught, so a failing lookup ends the
     * call with that exception.
     */
    private EhrAdtInfoRsp _provideAdtInfo(Transaction t) throws Exception {
        EhrAdtInfoRsp rsp = new EhrAdtInfoRsp();

        String [] addRemDoms = getCfg().getStrgArrayValueFor(AdtSrcPluginCfg.STRA_addRemDoms);
        String [] keepDoms = getCfg().getStrgArrayValueFor(AdtSrcPluginCfg.STRA_keepDoms);

        AffinityDomainPluginCfg affDomCfg = 
            ((AffinityDomainPluginAccess)getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
        String locWorkDom = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_localWorkingDom);
        String regionalID = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_regionalID);
        String hl7Version = getCfg().getStringValueFor(AdtSrcPluginCfg.STR_hl7Version);

        EhrCodeMapper cm = EhrApplication.getInstance().getCodeMapper();
        // Keeps config order. A repeated ID keeps its first position, but its value comes from the
        // last put.
        LinkedHashMap<String,EhrCodeItem>  mapAddRemDoms = new LinkedHashMap<String,EhrCodeItem>();

        boolean locDomAdded = false;
        for (int i = 0; i < addRemDoms.length; i++) {
            String domId = addRemDoms[i];
            // Example: addRemDoms {"A","B"} with local domain "C" gives A, B, C, and C is looked
            // up with context "locWorkDom". With addRemDoms {"C","B"} it gives C, B, and C is
            // looked up with context "addRemDoms".
            if (locWorkDom.equals(domId)) {
                locDomAdded = true;
            }
            mapAddRemDoms.put(domId,  cm.getCodeItem("IDDomainCodes", domId, "addRemDoms"));
        }
        // Appends the local working domain last when the config list lacks it, so that domain
        // appears in this map in either case.
        if (!locDomAdded) {
            mapAddRemDoms.put(locWorkDom,  cm.getCodeItem("IDDomainCodes", locWorkDom, "locWorkDom"));
        }

        t.addInfo( AdtSrcInfoHandler.class.getSimpleName() + "._provideAdtInfo: found "+ mapAddRemDoms.size()+ " addRemDoms");
        rsp.setMapAddRemDoms(mapAddRemDoms);


        // Unlike the add/remove map, nothing is added beyond the configured list, so an empty
        // keepDoms gives an empty map.
        LinkedHashMap<String,EhrCodeItem>  mapKeepDoms = new LinkedHashMap<String,EhrCodeItem>();
        for (int i = 0; i < keepDoms.length; i++) {
            String domId = keepDoms[i];
            mapKeepDoms.put(domId,  cm.getCodeItem("IDDomainCodes", domId, "keepDoms"));
        }
        t.addInfo( AdtSrcInfoHandler.class.getSimpleName() + "._provideAdtInfo: found "+ mapKeepDoms.size()+ " keepDoms");
        rsp.setMapKeepDoms(mapKeepDoms);


        // Passed through from the config unchanged, keyed by integer.
        HashMap<Integer,DTOFieldDef> mapReqDmg = getCfg().getMapReqDmg();
        t.addInfo( AdtSrcInfoHandler.class.getSimpleName() + "._provideAdtInfo: found "+ mapReqDmg.size()+ " reqDmg");
        rsp.setMapReqDemographics(mapReqDmg);

        t.addInfo( AdtSrcInfoHandler.class.getSimpleName() + "._provideAdtInfo: found locWorkDom= "+ new EhrCodeMapperTool().getDiplayStrgForDom(locWorkDom));
        rsp.setLocWorkDom(cm.getCodeItem("IDDomainCodes", locWorkDom, "locWorkDom"));
        t.addInfo( AdtSrcInfoHandler.class.getSimpleName() + "._provideAdtInfo: found regionalID= "+ new EhrCodeMapperTool().getDiplayStrgForDom(regionalID));
        // Placeholder with all eight fields set to the same marker. If the lookup below throws,
        // the response carries this item in place of a resolved one.
        EhrCodeItem ciRegId = new EhrCodeItem("REG_ID_DUMMY_VALUE", "REG_ID_DUMMY_VALUE", "REG_ID_DUMMY_VALUE", "REG_ID_DUMMY_VALUE", "REG_ID_DUMMY_VALUE","REG_ID_DUMMY_VALUE","REG_ID_DUMMY_VALUE","REG_ID_DUMMY_VALUE"); 
        try {
            ciRegId = cm.getCodeItem("IDDomainCodes", regionalID, "regionalID");
        } catch (Exception ex) {
            // ignore unknown regional ID
        }
        rsp.setRegionalID(ciRegId);
        t.addInfo( AdtSrcInfoHandler.class.getSimpleName() + "._provideAdtInfo: found hl7Version= "+ hl7Version);
        rsp.setHl7Version(hl7Version);

        return rsp;
    }
}

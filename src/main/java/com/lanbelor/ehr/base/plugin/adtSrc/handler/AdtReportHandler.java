/*
 * Builds a PDF report for one patient: it picks a template and an output file name, converts the
 * patient DTO into an XML DOM document and passes both to the reporting plugin. The one executor,
 * created once per handler instance, sends each request and transaction to _createReport. That
 * method reads settings from this plugin's config and from the affinity domain plugin's config,
 * which is looked up in the session by name on every call. The patient DTO goes through the
 * human-readable value mapper before it is converted. At FINEST level the converter's debug output
 * and the finished XML are also written to the transaction log.
 */
package com.lanbelor.ehr.base.plugin.adtSrc.handler;

import com.lanbelor.ehr.base.mapper.EhrHumReadValueMapper;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.adtSrc.AdtSrcPluginCfg;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtReportReq;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.reporting.ReportingPluginAccess;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportFormat;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportXmlCreateRq;
import com.lanbelor.ehr.base.tool.EhrCodeMapperTool;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldto.base.xml.Dto2Xml;
import com.melvitro.cldto.base.xml.Dto2XmlBaseSpecializer;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xml.Dto2XmlEhrPIDSpecializer;

import java.io.ByteArrayOutputStream;
import java.util.logging.Level;

import org.w3c.dom.Document;

/** implements the functionality of the adtSource during patient
 *  administration
 *
 */

public class AdtReportHandler extends EhrBasePluginHandler<AdtSrcPluginCfg>  {



    /**
     * Returned by getHandlerName, so it is the name this handler is known by to its base class.
     */
    public final static String HANDLER_NAME = "AdtReportHandler";

    @Override
    protected String getHandlerName() {
        return AdtReportHandler.HANDLER_NAME;
    }

    /**
     * Operation name handed to the executor together with this handler.
     */
    private static final String HANDLE_CREATEREPORT = "createReport";

    /**
     * Anonymous executor whose exec only delegates to _createReport, so all report logic stays in
     * this class.
     */
    private SHandlerExecRspRq<ReportRsp, EhrAdtReportReq>  _creaReportExec = new SHandlerExecRspRq<ReportRsp, EhrAdtReportReq>(this, HANDLE_CREATEREPORT) {
                                                              protected ReportRsp exec(EhrAdtReportReq rq, Transaction t) throws Exception { return _createReport(rq, t);}
                                                          };
    public SHandlerExecRspRq<ReportRsp, EhrAdtReportReq>  getCreaReportExec() { return _creaReportExec; } 


    /**
     * Returns the reporting plugin's response unchanged; any exception from the plugin lookups,
     * the conversion or the report call propagates out through exec.
     */
    private ReportRsp _createReport(EhrAdtReportReq rq, Transaction t) throws Exception {
        boolean labelPrint = rq.isPrintLabel();

        EhrPatientClientDto pat = rq.getRequestData();
        String templ = rq.getReportTemplate();
        String fName = null;
        // A null, empty or whitespace-only template, such as "  " whose trim has length 0, means
        // the configured template is used. With printLabel set, that gives the label template and
        // file name "PatientRegistrationLabel", otherwise the patient form template and
        // "PatientRegistrationForm". Any other template is kept as given, with file name
        // "PrintForm".
        if (templ==null || templ.trim().length()==0) {
            if (labelPrint) {
                templ = getCfg().getStringValueFor(AdtSrcPluginCfg.STR_printLabelPdfTemplate);
                fName = "PatientRegistrationLabel";
            }
            else {
                templ = getCfg().getStringValueFor(AdtSrcPluginCfg.STR_printPatPdfTemplate);
                fName = "PatientRegistrationForm";
            }
        }
        else {
            fName = "PrintForm";
        }

        // The plugin access is cast, so a different type registered under "AffinityDomainPlugin"
        // fails here with a ClassCastException.
        AffinityDomainPluginCfg affDomCfg = 
            ((AffinityDomainPluginAccess)getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
        String locWorkDom = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_localWorkingDom);
        
        String locWorkDomDspl = new EhrCodeMapperTool().getDiplayStrgForDom(locWorkDom);
        // Only slot 16 of the 28 is filled; the other slots stay null, and the whole array is
        // handed to the converter.
        Dto2XmlBaseSpecializer [] specializerArray = new Dto2XmlBaseSpecializer[28];
        specializerArray[16] = new Dto2XmlEhrPIDSpecializer(locWorkDomDspl);

        String df = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_dateFormatPattern);
        String dtf = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_dateTimeFormatPattern);
        // Uses the date and date-time patterns from the affinity domain config, and is applied to
        // the patient before the DTO is converted to XML.
        EhrHumReadValueMapper mapper = new EhrHumReadValueMapper(df, dtf);
        mapper.map2HumReadValues(pat);

        Dto2Xml conv = new Dto2Xml();
        conv.setSpecializerArray(specializerArray);
        conv.setTreatNullValuesAsEmptyString(true);

        // Stays null unless FINEST logging is on; the same check at the second logging block
        // guards its use.
        ByteArrayOutputStream logOut = null;
        if (t.shouldLog(Level.FINEST)) {
            logOut = new ByteArrayOutputStream();
            conv.setLogStream(logOut);
            conv.log(true);
        }

        Document doc = conv.createDtoXml(pat, true);

        if (t.shouldLog(Level.FINEST)) {
            t.addFinest( AdtReportHandler.class.getSimpleName()+"._createReport"+":  Dto2Xml-DEBUG: ");
            // Decodes the captured bytes with the platform default charset.
            t.addFinest(new String (logOut.toByteArray()));
            logOut.close();
            // Serializes the finished DOM a second time, into its own stream, so it can be logged
            // after the converter's debug text.
            ByteArrayOutputStream logStream = new ByteArrayOutputStream();	
            conv.writeXml(logStream);
            t.addFinest( AdtReportHandler.class.getSimpleName()+"._createReport"+":  created Dto-Xml ");
            t.addFinest( new String (logStream.toByteArray()));
            logStream.close();
        }


        // Bundles the DOM, the chosen template, the request's template group and the file name
        // into a PDF request.
        ReportingPluginAccess reportPlug = (ReportingPluginAccess)getSession().getPluginAccess("ReportingPlugin");
        ReportXmlCreateRq repRq = new ReportXmlCreateRq();
        repRq.setDocument(doc);
        repRq.setTemplate(templ);
        repRq.setTemplateGroup(rq.getTemplateGroup());
        repRq.setFileName( fName);
        repRq.setFormat(ReportFormat.PDF);
        return reportPlug.createXmlReport(repRq, t);
    }
}

/*
 * Acts as the form filler side of IHE RFD. Each public executer wraps one private method, which
 * takes the target URL from the configuration or the request, builds the request document with a
 * new XmlConverter and sends it through _call. The returned SOAP body is then converted back into
 * a response object. _call turns a SOAP fault into an exception, so after a fault no response is
 * built and no audit is written. An audit therefore always follows a successful exchange, and only
 * when BOL_IsWriteAudits is set.
 */
package com.lanbelor.ehr.base.plugin.forms.handler;

import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.forms.FormsPluginCfg;
import com.lanbelor.ehr.base.plugin.forms.atna.AuditCreator;
import com.lanbelor.ehr.base.plugin.forms.converter.CdaManipulator;
import com.lanbelor.ehr.base.plugin.forms.converter.XmlConverter;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.io.ByteArrayOutputStream;

import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Form filler of IHE RFD: retrieves forms from the form manager (ITI-34, FormManagerURL), submits
 * filled forms to the form receiver (ITI-35, FormReceiverURL or the request's) and archives them
 * at the form archiver (ITI-36, FormArchiverURL), over SOAP 1.2 with WS-Addressing, and writes
 * the form filler's ATNA audits when IsWriteAudits is set.
 */
public class FormHandler extends EhrBasePluginHandler<FormsPluginCfg>
{
  public static final String HANDLER_NAME = "FormHandler";

  /**
   * These are the WS-Addressing action URIs of the RFD transactions; query and retrieve both send
   * the retrieve action.
   */
  private static final String ACTION_RETRIEVE = "urn:ihe:iti:2007:RetrieveForm";
  private static final String ACTION_SUBMIT = "urn:ihe:iti:2007:SubmitForm";
  private static final String ACTION_ARCHIVE = "urn:ihe:iti:2007:ArchiveForm";

  //----------------------------------------------------------------------------
  protected String getHandlerName()
  {
    return HANDLER_NAME;
  }

  //----------------------------------------------------------------------------
  private SHandlerExecRspRq<QueryFormRsp, QueryFormRq> _queryFormExec = new SHandlerExecRspRq<QueryFormRsp, QueryFormRq>(this, "queryForm")
  {
    // Each anonymous executer is built with this handler and an operation name, and its exec
    // delegates to the matching private method.
    protected QueryFormRsp exec(QueryFormRq rq, Transaction t) throws Exception { return _queryForm(rq, t); }
  };
  private SHandlerExecRspRq<RetrieveFormRsp, RetrieveFormRq> _retrieveFormExec = new SHandlerExecRspRq<RetrieveFormRsp, RetrieveFormRq>(this, "retrieveForm")
  {
    protected RetrieveFormRsp exec(RetrieveFormRq rq, Transaction t) throws Exception { return _retrieveForm(rq, t); }
  };
  private SHandlerExecRspRq<SubmitFormRsp, SubmitFormRq> _submitFormExec = new SHandlerExecRspRq<SubmitFormRsp, SubmitFormRq>(this, "submitForm")
  {
    protected SubmitFormRsp exec(SubmitFormRq rq, Transaction t) throws Exception { return _submitForm(rq, t); }
  };
  private SHandlerExecRspRq<ArchiveFormRsp, ArchiveFormRq> _archiveFormExec = new SHandlerExecRspRq<ArchiveFormRsp, ArchiveFormRq>(this, "archiveForm")
  {
    protected ArchiveFormRsp exec(ArchiveFormRq rq, Transaction t) throws Exception { return _archiveForm(rq, t); }
  };

  /**
   * Each getter returns the same executer instance every time it is called.
   */
  public SHandlerExecRspRq<QueryFormRsp, QueryFormRq> getQueryFormExec() { return _queryFormExec; }
  public SHandlerExecRspRq<RetrieveFormRsp, RetrieveFormRq> getRetrieveFormExec() { return _retrieveFormExec; }
  public SHandlerExecRspRq<SubmitFormRsp, SubmitFormRq> getSubmitFormExec() { return _submitFormExec; }
  public SHandlerExecRspRq<ArchiveFormRsp, ArchiveFormRq> getArchiveFormExec() { return _archiveFormExec; }

  //----------------------------------------------------------------------------
  /**
   * The form to open by URL, with a new unique ID for the document that filling it makes.
   */
  private QueryFormRsp _queryForm(QueryFormRq rq, Transaction t) throws Exception
  {
    String url = getCfg().getStringValueFor(FormsPluginCfg.STR_FormManagerURL, true);
    XmlConverter conv = new XmlConverter();
    // A query sends the retrieve action too, but its document comes from createQueryFormRq. The
    // answer is converted with the session, a newly generated OID and the requested form ID.
    Element body = _call(conv.createQueryFormRq(rq), url, ACTION_RETRIEVE, t);
    QueryFormRsp rsp = conv.createQueryFormRsp(t, getSession(), body, CdaUtilities.generateOID(), rq.getFormID());
    // Runs only after _call returned without a fault. The patient argument of the audit is null
    // here, while _submitForm passes a patient ID.
    if (getCfg().getBooleanValueFor(FormsPluginCfg.BOL_IsWriteAudits))
    {
      new AuditCreator(t).createFormFillerRetrieveAudit(null, rq.getFormID(), url);
    }
    return rsp;
  }

  private RetrieveFormRsp _retrieveForm(RetrieveFormRq rq, Transaction t) throws Exception
  {
    String url = getCfg().getStringValueFor(FormsPluginCfg.STR_FormManagerURL, true);
    XmlConverter conv = new XmlConverter();
    // _call runs inside the argument list, so a fault exception leaves rsp unset and skips the
    // audit below.
    RetrieveFormRsp rsp = conv.createRetrieveFormRsp(_call(conv.createRetrieveFormRq(rq), url, ACTION_RETRIEVE, t));
    if (getCfg().getBooleanValueFor(FormsPluginCfg.BOL_IsWriteAudits))
    {
      new AuditCreator(t).createFormFillerRetrieveAudit(null, rq.getFormID(), url);
    }
    return rsp;
  }

  /**
   * A form without form ID gets the one configured for its CDA template.
   */
  private SubmitFormRsp _submitForm(SubmitFormRq rq, Transaction t) throws Exception
  {
    // A receiver URL in the request takes precedence. The configured STR_FormReceiverURL is used
    // only when the request's URL is null or empty.
    String url = rq.getFormReceiverURL();
    if ((url == null) || (url.length() == 0))
    {
      url = getCfg().getStringValueFor(FormsPluginCfg.STR_FormReceiverURL, true);
    }
    XmlConverter conv = new XmlConverter();
    SubmitFormRsp rsp = conv.createSubmitFormRsp(_call(conv.createSubmitFormRq(rq), url, ACTION_SUBMIT, t));
    if (getCfg().getBooleanValueFor(FormsPluginCfg.BOL_IsWriteAudits))
    {
      // This lookup runs only when audits are on and the submit has already succeeded, so the
      // mapped ID never changes what was sent.
      String formId = rq.getFormID() != null ? rq.getFormID() : new CdaManipulator(t, rq.getDocument()).mapFormIDForDocument(getCfg());
      // The patient ID reaches the audit only when both the request's patient and its local PID
      // are present; otherwise null is passed.
      EhrPIDClientDto pid = rq.getPatient() != null ? rq.getPatient().getLocalPIPID() : null;
      new AuditCreator(t).createFormFillerSubmitAudit(pid != null ? pid.getPatientID() : null, formId, url);
    }
    return rsp;
  }

  private ArchiveFormRsp _archiveForm(ArchiveFormRq rq, Transaction t) throws Exception
  {
    String url = getCfg().getStringValueFor(FormsPluginCfg.STR_FormArchiverURL, true);
    XmlConverter conv = new XmlConverter();
    ArchiveFormRsp rsp = conv.createArchiveFormRsp(_call(conv.createArchiveFormRq(rq), url, ACTION_ARCHIVE, t));
    if (getCfg().getBooleanValueFor(FormsPluginCfg.BOL_IsWriteAudits))
    {
      // ArchiveFormRq has no form ID field, so the archive audit always maps the form ID from the
      // document.
      new AuditCreator(t).createFormFillerArchiveAudit(null, new CdaManipulator(t, rq.getDocument()).mapFormIDForDocument(getCfg()), url);
    }
    return rsp;
  }

  //----------------------------------------------------------------------------
  /**
   * Sends the request in a SOAP 1.2 envelope and gives the answer's SOAP body.
   */
  private Element _call(Document request, String url, String action, Transaction t) throws Exception
  {
    // A new SoapClient is created for each call, so no client state is shared between calls or
    // threads.
    SoapClient client = new SoapClient();
    ByteArrayOutputStream log = null;
    // The SOAP exchange is captured into a buffer only when the transaction logs at finest level;
    // otherwise no copy is made.
    if (t.shouldLogFinest())
    {
      log = new ByteArrayOutputStream();
      client.setLogOutputStream(log);
    }
    // Every RFD call is fixed to SOAP 1.2, and the action URI is the only other value given to the
    // parameters.
    SoapParameter param = new SoapParameter(new SoapEndpoint(url, SOAPConstants.SOAP_1_2_PROTOCOL), action, null, null, null, null);
    SOAPMessage answer = client.request(client.createSoap(param, request), url);
    // The captured exchange is logged before the fault check, so a faulting exchange is still
    // recorded at finest level.
    if (log != null)
    {
      t.addFinest("FormHandler._call: " + log.toString());
    }
    // A SOAP fault becomes an exception carrying the URL and the fault string, so callers never
    // receive a fault body.
    if (answer.getSOAPBody().hasFault())
    {
      throw new Exception("FormHandler._call: " + url + " answered with the fault " + answer.getSOAPBody().getFault().getFaultString());
    }
    // The info entry is written only for answers without a fault.
    t.addInfo("FormHandler._call: " + action + " to " + url);
    // The whole SOAP body element is returned, and each create...Rsp method of XmlConverter
    // receives it as it is.
    return answer.getSOAPBody();
  }
}

/*
 * Builds and sends audit records for three form filler events (retrieve, submit, archive), all
 * written into the Transaction given at construction. Each method gathers the local host address
 * and the current thread ID and logs the source and destination details. It then builds the
 * event-specific audit with a nominal success outcome, converts its XML with XmlCreator, and sends
 * it through the AuditTrail singleton using the shared repository client configuration. Each of
 * the build, convert and send steps is timed in a child transaction. Any failure in host lookup,
 * building, conversion or sending propagates to the caller.
 */
package com.lanbelor.ehr.base.plugin.forms.atna;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.forms.FormFillerArchiveAudit;
import com.lanbelor.audit.dicomsupp95.forms.FormFillerRetrieveAudit;
import com.lanbelor.audit.dicomsupp95.forms.FormFillerSubmitAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.xml.creation.XmlCreator;
import com.melvitro.archive.log.transaction.Transaction;

import java.net.InetAddress;

import org.w3c.dom.Document;

public class AuditCreator
{
  /**
   * Parent of every info line and child timing transaction written by all three methods.
   */
  private Transaction objTrans;

  public AuditCreator(Transaction objTrans)
  {
    this.objTrans = objTrans;
  }
  
  /**
   * The destination is the form manager URL passed in, and the form ID is recorded with
   * setPrepopID, whereas the other two audits use setFormID.
   */
  public void createFormFillerRetrieveAudit(String strPatientId, String strFormID, String strFormManagerURL) throws Exception
  {
		// Resolving the local host can throw UnknownHostException, which aborts the audit before
		// anything is logged.
		String strHostAddress = InetAddress.getLocalHost().getHostAddress();
    String strDestinationURL = strFormManagerURL;
    String strThreadID = Long.toString(Thread.currentThread().getId());
    String DestinationHostName = "formhost.example";
    
    objTrans.addInfo("createFormFillerRetrieveAudit: \n::Source:: URL=" +  strFormManagerURL + ", HostAddress=" + strHostAddress + "\n" +
    		             ":: Destination:: URL=" + strDestinationURL + ", HostName=" + DestinationHostName + ", ThreadID=" + strThreadID);

    String strAuditSourceID = "Spirit Form Filler";
    String strAuditSourceType = "1.3.6.1.4.1.21367.13.50.300143";
    String strSourceIDCode = "SFormFiller";

    objTrans.addInfo("craeteAudit: AuditSourceID=" + strAuditSourceID + ", AuditSourceType=" + strAuditSourceType + ", SourceIDCode=" + strSourceIDCode);

    // Source and destination differ in their fifth argument ("2" versus "1"), and only the
    // destination carries the caller's thread ID.
    ActiveParticipant objSource = new ActiveParticipant("127.0.0.1", null, null, strHostAddress, "2");
    ActiveParticipant objDestination = new ActiveParticipant(strDestinationURL, null, strThreadID, DestinationHostName, "1");

    // Each child transaction is stopped right after its step; if the step throws, stop is skipped
    // and the exception leaves the method.
    Transaction objBuildAudit = objTrans.addChild("FormFiller.retrieve.buildAudit");
    FormFillerRetrieveAudit audit = new FormFillerRetrieveAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, objDestination, objSource)
                                                               .setAuditSourceID(strAuditSourceID)
                                                               .setAuditSourceType(strAuditSourceType)
                                                               .setPatient(strPatientId)
                                                               .setSourceIdCode(strSourceIDCode)
                                                               .setPrepopID(strFormID)
                                                               .build();
    objBuildAudit.stop();
    
    
    Transaction objConvertAudit = objTrans.addChild("FormFiller.retrieve.convertdAudit");
    // The XML string from the built audit is turned into a DOM Document, because the Document, not
    // the raw XML, is what AuditTrail sends.
    Document xmlAudit = XmlCreator.convertDocument(audit.getXML());
    objConvertAudit.stop();
    
    Transaction objSendAudit = objTrans.addChild("FormFiller.retrieve.senddAudit");
    AuditTrail.getInstance().send(xmlAudit, AuditRepositoryClientConfiguration.getInstance());
    objSendAudit.stop();
  }

  /**
   * Follows the same steps as the retrieve audit, with the form receiver URL as the destination,
   * its own audit source type value, and FormFillerSubmitAudit with the form ID set through
   * setFormID.
   */
  public void createFormFillerSubmitAudit(String strPatientId, String strFormID, String strFormReceiverURL) throws Exception
  {
		String strHostAddress = InetAddress.getLocalHost().getHostAddress();
    String strDestinationURL = strFormReceiverURL;
    String strThreadID = Long.toString(Thread.currentThread().getId());
    String DestinationHostName = "formhost.example";
    
    objTrans.addInfo("createFormFillerSubmitAudit: \n::Source:: URL=" +  strFormReceiverURL + ", HostAddress=" + strHostAddress + "\n" +
                     ":: Destination:: URL=" + strDestinationURL + ", HostName=" + DestinationHostName + ", ThreadID=" + strThreadID);

    String strAuditSourceID = "Spirit Form Filler";
    String strAuditSourceType = "1.3.6.1.4.1.21367.13.50.300144";
    String strSourceIDCode = "SFormFiller";

    objTrans.addInfo("craeteAudit: AuditSourceID=" + strAuditSourceID + ", AuditSourceType=" + strAuditSourceType + ", SourceIDCode=" + strSourceIDCode);

    ActiveParticipant objSource = new ActiveParticipant("127.0.0.1", null, null, strHostAddress, "2");
    ActiveParticipant objDestination = new ActiveParticipant(strDestinationURL, null, strThreadID, DestinationHostName, "1");

    Transaction objBuildAudit = objTrans.addChild("FormFiller.submit.buildAudit");
    FormFillerSubmitAudit audit = new FormFillerSubmitAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, objDestination, objSource)
                                                                    .setAuditSourceID(strAuditSourceID)
                                                                    .setAuditSourceType(strAuditSourceType)
                                                                    .setPatient(strPatientId)
                                                                    .setSourceIdCode(strSourceIDCode)
                                                                    .setFormID(strFormID)
                                                                    .build();
    objBuildAudit.stop();
    
    
    Transaction objConvertAudit = objTrans.addChild("FormFiller.submit.convertdAudit");
    Document xmlAudit = XmlCreator.convertDocument(audit.getXML());
    objConvertAudit.stop();
    
    Transaction objSendAudit = objTrans.addChild("FormFiller.submit.senddAudit");
    AuditTrail.getInstance().send(xmlAudit, AuditRepositoryClientConfiguration.getInstance());
    objSendAudit.stop();
  }

  /**
   * Follows the same steps again for archiving, with the form archiver URL as the destination and
   * FormFillerArchiveAudit with the form ID set through setFormID.
   */
  public void createFormFillerArchiveAudit(String strPatientId, String strFormID, String strFormArchiverURL) throws Exception
  {
		String strHostAddress = InetAddress.getLocalHost().getHostAddress();
    String strDestinationURL = strFormArchiverURL;
    String strThreadID = Long.toString(Thread.currentThread().getId());
    String DestinationHostName = "formhost.example";
    
    objTrans.addInfo("createFormFillerSubmitAudit: \n::Source:: URL=" +  strFormArchiverURL + ", HostAddress=" + strHostAddress + "\n" +
                     ":: Destination:: URL=" + strDestinationURL + ", HostName=" + DestinationHostName + ", ThreadID=" + strThreadID);

    String strAuditSourceID = "Spirit Form Filler";
    String strAuditSourceType = "1.3.6.1.4.1.21367.13.50.300144";
    String strSourceIDCode = "SFormFiller";

    objTrans.addInfo("craeteAudit: AuditSourceID=" + strAuditSourceID + ", AuditSourceType=" + strAuditSourceType + ", SourceIDCode=" + strSourceIDCode);

    ActiveParticipant objSource = new ActiveParticipant("127.0.0.1", null, null, strHostAddress, "2");
    ActiveParticipant objDestination = new ActiveParticipant(strDestinationURL, null, strThreadID, DestinationHostName, "1");

    Transaction objBuildAudit = objTrans.addChild("FormFiller.submit.buildAudit");
    FormFillerArchiveAudit audit = new FormFillerArchiveAudit.Builder(EventOutcomeIndicatorCodes.NOMINAL_SUCCESS, objDestination, objSource)
                                                                    .setAuditSourceID(strAuditSourceID)
                                                                    .setAuditSourceType(strAuditSourceType)
                                                                    .setPatient(strPatientId)
                                                                    .setSourceIdCode(strSourceIDCode)
                                                                    .setFormID(strFormID)
                                                                    .build();
    objBuildAudit.stop();
    
    
    // The convert and send steps are timed under archive-specific child transaction names.
    Transaction objConvertAudit = objTrans.addChild("FormFiller.archive.convertdAudit");
    Document xmlAudit = XmlCreator.convertDocument(audit.getXML());
    objConvertAudit.stop();
    
    Transaction objSendAudit = objTrans.addChild("FormFiller.archive.senddAudit");
    AuditTrail.getInstance().send(xmlAudit, AuditRepositoryClientConfiguration.getInstance());
    objSendAudit.stop();
  }
}

/*
 * Forwards every call of the XDS consumer plugin interface to a handler that the base plugin looks
 * up by name. Each call reaches the work in one of two ways: through an executer held by the
 * handler, whose execBase takes the request, an optional listener and a transaction, or through a
 * method on the handler itself. The constructor first builds the plugin's own configuration and
 * then registers six servlet executers on the session under fixed keys. No handler reference is
 * kept in a field, so every call repeats the lookup.
 */
package com.lanbelor.ehr.base.plugin.xdsCons;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTriggerVisualCompareReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTriggerVisualCompareRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIDecryptedRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsDecryptRequest;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsReportReq;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.DENDecryptHandler;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.DSGVerifyHandler;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.MPQQueryHandler;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.XDSIRetrieveHandler;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.XdsQueryHandler;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.XdsReportHandler;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.LoadDocServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.LoadPreLoadedDocServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.LoadWadoServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.LoadXdsiServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.XdsDicomDecryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.XdsReportDecryptCertificateUploadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Package-private and final, so only code in this package, such as the creator, can construct it.
 */
final class XdsConsEhrBasePlugin
  extends EhrBasePlugin<XdsConsPluginCfg>
  implements XdsConsPluginAccess
{
  /**
   * The call to super must come first, so the new configuration object is in place before any
   * executer is registered. Each construction registers new executer instances on the given
   * session; what happens when a key is already registered is up to addServletExecuter.
   */
  XdsConsEhrBasePlugin( EhrSessionBase session )
    throws Exception
  {
    super( new XdsConsPluginCfg(), session );
    session.addServletExecuter( "loadDoc", new LoadDocServletExecuter() );
    session.addServletExecuter( "loadWado", new LoadWadoServletExecuter() );
    session.addServletExecuter( "loadXdsi", new LoadXdsiServletExecuter() );
    session.addServletExecuter( "loadPreLoadedDoc", new LoadPreLoadedDocServletExecuter() );
    session.addServletExecuter( "xdsReportDecryptCertificateUpload", new XdsReportDecryptCertificateUploadServletExecuter() );
    session.addServletExecuter( "xdsDicomDecryptCertificateUpload", new XdsDicomDecryptCertificateUploadServletExecuter() );
  }


  public String getPluginName()
  {
    // Same literal as XdsConsPluginCreator.PLUGIN_NAME and the name passed by the configuration's
    // constructor; the three are separate strings, so changing one leaves the others as they are.
    return "XdsConsPlugin";
  }


  public String getPluginVendor()
  {
    // Fixed vendor text returned to callers.
    return "Example Vendor Inc.";
  }


  public String getPluginVersion()
  {
    // Fixed version string, not read from the configuration.
    return "1.0";
  }


  @Override
  public EhrXdsQRsp queryPatientContent( EhrXdsQArgsReq rq )
    throws EhrException
  {
    // execBase already returns the executer's declared response type, so no cast is needed.
    return xdsQueryHandler().getXdsQExec().execBase( rq, null );
  }


  @Override
  public EhrPatientRsp queryMultiplePatientContent( EhrXdsQArgsReq rq )
    throws EhrException
  {
    // Takes the same request type as queryPatientContent but goes to the MPQ handler and returns a
    // patient response instead of an XDS query response.
    return mpqQueryHandler().getXdsMPQExec().execBase( rq, null );
  }


  @Override
  public EhrXdsRetrRsp retrieveDocument( EhrXdsRetrReq rq, EhrXdsRetrieveListener retrieveListener )
    throws EhrException
  {
    // Passes a null transaction; the overload below forwards the caller's transaction to the same
    // executer.
    return xdsQueryHandler().getXdsRetrExec().execBase( rq, retrieveListener, null );
  }

  @Override
  public EhrXdsRetrRsp retrieveDocument( EhrXdsRetrReq rq, EhrXdsRetrieveListener retrieveListener, Transaction t )
    throws EhrException
  {
    return xdsQueryHandler().getXdsRetrExec().execBase( rq, retrieveListener, t );
  }


  @Override
  public EhrXdsRetrRsp preRetrieveDocument( EhrXdsRetrReq rq )
    throws EhrException
  {
    // Uses a separate pre-retrieve executer and passes no listener, so the caller gets no progress
    // callbacks.
    return xdsQueryHandler().getXdsPreRetrExec().execBase( rq, null );
  }


  @Override
  public EhrXdsIRetrRsp retrieveWadoImage( EhrXdsIRetrReq rq, EhrXdsRetrieveListener retrieveListener )
    throws EhrException
  {
    // WADO image retrieval takes a listener but no transaction.
    return xdsQueryHandler().getWadoRetrExec().execBase( rq, retrieveListener, null );
  }

  
  @Override
  public EhrXdsIRetrRsp retrieveXdsIData( EhrXdsRetrReq rq )
    throws EhrException
  {
    return xdsQueryHandler().getXdsIRetrExec().execBase( rq, null );
  }
  
  
  @Override
  public EhrXdsIRetrRsp retrieveXdsIDecryptedData( EhrXdsIDecryptedRetrReq request )
    throws EhrException
  {
    // Decrypted retrieval is a direct handler method, not an executer call.
    return denDecryptHandler().retrieveXdsIDecryptedData( request );
  }
  
  
  /**
   * Synchronized, unlike every other method here, so concurrent calls for imaging document sets on
   * one plugin instance run one after another.
   */
  @Override
  public synchronized EhrXdsIRetrRsp retrieveImagingDocumentSet( EhrXdsIRetrReq rq, EhrXdsRetrieveListener retrieveListener )
    throws EhrException
  {
    return xdsiRetrieveHandler().retrieveImagingDocumentSet( rq, retrieveListener );
  }

  
  @Override
  public EhrXdsSignatureIntegrityVerificationRsp verifySignatureIntegrity( EhrXdsSignatureIntegrityVerificationReq request )
    throws EhrException
  {
    return dsgVerifyHandler().verifySignatureIntegrity( request );
  }
  
  
  @Override
  public EhrXdsSignatureUnmodifiedVerificationRsp verifySignatureUnmodified( EhrXdsSignatureUnmodifiedVerificationReq request )
    throws EhrException
  {
    // Both signature checks go to the same handler, which is fetched anew on each call.
    return dsgVerifyHandler().verifySignatureUnmodified( request );
  }

  
  /**
   * Casts whatever is registered under this name, so a handler of another type registered there
   * fails with ClassCastException on the first call.
   */
  private XdsQueryHandler xdsQueryHandler()
    throws EhrException
  {
    return (XdsQueryHandler) getHandler( "XdsQueryHandler" );
  }
  
  
  private DSGVerifyHandler dsgVerifyHandler()
    throws EhrException
  {
    return (DSGVerifyHandler) getHandler( "DSGVerifyHandler" );
  }
  
  
  private DENDecryptHandler denDecryptHandler()
    throws EhrException
  {
    return (DENDecryptHandler) getHandler( "DENDecryptHandler" );
  }
  
  
  private MPQQueryHandler mpqQueryHandler()
    throws EhrException
  {
    return (MPQQueryHandler) getHandler( "MPQQueryHandler" );
  }
  
  
  private XDSIRetrieveHandler xdsiRetrieveHandler()
    throws EhrException
  {
    return (XDSIRetrieveHandler) getHandler( "XDSIRetrieveHandler" );
  }
  
  
  private XdsReportHandler xdsReportHandler()
    throws EhrException
  {
    // Looks the handler up by its HANDLER_NAME constant, while the other lookups here use string
    // literals.
    return (XdsReportHandler) getHandler( XdsReportHandler.HANDLER_NAME );
  }
  
  
  @Override
  public EhrTrigger3DRsp trigger3DRenderer( EhrTrigger3DReq rq )
    throws EhrException
  {
    // The 3D trigger runs through an executer of the query handler with no transaction.
    return xdsQueryHandler().getTrigger3D().execBase( rq, null );
  }


  @Override
  public EhrTriggerVisualCompareRsp triggerVisualCompare( EhrTriggerVisualCompareReq request )
    throws EhrException
  {
    // Starting and stopping the visual comparison use the same request type and both call methods
    // on the query handler.
    return xdsQueryHandler().triggerVisualCompare( request );
  }


  @Override
  public EhrTriggerVisualCompareRsp stopVisualCompare( EhrTriggerVisualCompareReq request )
    throws EhrException
  {
    return xdsQueryHandler().stopVisualCompare( request );
  }


  @Override
  public EhrXdsRetrRsp uploadReportDecryptCertificate( XdsDecryptRequest request )
    throws EhrException
  {
    // The report certificate upload returns an XDS retrieve response, while the DICOM upload below
    // returns an imaging retrieve response.
    return denDecryptHandler().uploadReportDecryptCertificate( request );
  }
  
  
  @Override
  public EhrXdsIRetrRsp uploadDicomDecryptCertificate( XdsDecryptRequest request )
    throws EhrException
  {
    return denDecryptHandler().uploadDicomDecryptCertificate( request );
  }


  @Override
  public ReportRsp createReport( XdsReportReq rq )
    throws EhrException
  {
    // No transaction is passed.
    return xdsReportHandler().getCreaReportExec().execBase( rq, null );
  }
  
}

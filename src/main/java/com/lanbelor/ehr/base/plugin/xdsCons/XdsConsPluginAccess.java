/*
 * Declares the operations that callers of the XDS consumer plugin can use: patient content
 * queries, document and image retrieval, decrypted retrieval, signature checks, 3D and
 * visual-compare triggers, certificate uploads and report creation. Every method can throw
 * EhrException.
 */
package com.lanbelor.ehr.base.plugin.xdsCons;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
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
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * Extends the base plugin access interface, so an implementation must provide the base operations
 * as well as these.
 */
public interface XdsConsPluginAccess
  extends EhrBasePluginAccess
{
  public EhrXdsQRsp queryPatientContent( EhrXdsQArgsReq rq )
    throws EhrException;
  
  /**
   * Takes the same request type as queryPatientContent but returns a patient response.
   */
  public EhrPatientRsp queryMultiplePatientContent( EhrXdsQArgsReq rq )
    throws EhrException;
  
  public EhrXdsIRetrRsp retrieveXdsIData( EhrXdsRetrReq rq )
    throws EhrException;
  
  /**
   * Takes its own request type, separate from the retrieval request used by retrieveXdsIData.
   */
  public EhrXdsIRetrRsp retrieveXdsIDecryptedData( EhrXdsIDecryptedRetrReq request )
    throws EhrException;

  public EhrXdsRetrRsp retrieveDocument( EhrXdsRetrReq rq, EhrXdsRetrieveListener retrieveListener )
    throws EhrException;
  
  /**
   * Same as the two-argument form, but lets the caller pass the transaction that the retrieval
   * runs under.
   */
  public EhrXdsRetrRsp retrieveDocument( EhrXdsRetrReq rq, EhrXdsRetrieveListener retrieveListener, Transaction t )
    throws EhrException;

  /**
   * Takes no listener, unlike retrieveDocument.
   */
  public EhrXdsRetrRsp preRetrieveDocument( EhrXdsRetrReq rq )
    throws EhrException;
  
  public EhrXdsIRetrRsp retrieveWadoImage( EhrXdsIRetrReq rq, EhrXdsRetrieveListener retrieveListener )
    throws EhrException;
  
  /**
   * In the shown implementation this method is synchronized, so calls on one plugin instance do
   * not overlap.
   */
  public EhrXdsIRetrRsp retrieveImagingDocumentSet( EhrXdsIRetrReq rq, EhrXdsRetrieveListener retrieveListener )
    throws EhrException;
  
  public EhrXdsSignatureIntegrityVerificationRsp verifySignatureIntegrity( EhrXdsSignatureIntegrityVerificationReq request )
    throws EhrException;
  
  public EhrXdsSignatureUnmodifiedVerificationRsp verifySignatureUnmodified( EhrXdsSignatureUnmodifiedVerificationReq request )
    throws EhrException;
  
  public EhrTrigger3DRsp trigger3DRenderer( EhrTrigger3DReq rq ) 
    throws EhrException;
  
  /**
   * Starting and stopping a visual comparison share one request type, so a caller can pass the
   * same request to stopVisualCompare that it passed to start.
   */
  public EhrTriggerVisualCompareRsp triggerVisualCompare( EhrTriggerVisualCompareReq compRq )
    throws EhrException;
  
  public EhrTriggerVisualCompareRsp stopVisualCompare( EhrTriggerVisualCompareReq compRq )
    throws EhrException;
  
  public EhrXdsRetrRsp uploadReportDecryptCertificate( XdsDecryptRequest request )
    throws EhrException;
  
  /**
   * Returns an imaging retrieve response, while the report upload above returns an XDS retrieve
   * response.
   */
  public EhrXdsIRetrRsp uploadDicomDecryptCertificate( XdsDecryptRequest request )
      throws EhrException;
  
  /**
   * Report creation uses a report response type from the reporting package.
   */
  public ReportRsp createReport( XdsReportReq rq )
    throws EhrException;
}

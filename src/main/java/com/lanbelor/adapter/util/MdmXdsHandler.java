/*
 * Forwards one MDM message to an XDS infrastructure with one configured XDS source. The
 * constructor checks the patient ids and builds an MdmXdsMapper. That mapper fills a
 * DocumentMetadata and a SubmissionSetMetadata that this class also keeps. mapAndSend runs the
 * mapping steps in a fixed order and then submits the mapped metadata, plus the mapper's temporary
 * document file, through XdsSrcSender. It deletes that file afterwards. mapAndSendStorno sends
 * only a registry availability-status update that moves the parent document to Deprecated, using a
 * dummy XUA assertion.
 */
package com.lanbelor.adapter.util;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.adapter.config.SpiritHl7Forward;
import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.mapping.mdmss.MdmXdsMapper;
import com.lanbelor.adapter.xua.MXUADummyTokenCfg;
import com.lanbelor.adapter.xua.MXUADummyTokenHolder;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.metadata.DocumentItem;
import com.lanbelor.xds.source.io.SoapResponseListener;
import com.lanbelor.xds.source.io.XdsUpdateRequest;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xds.source.metadata.MetadataUpdateCreator;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.ParticipantObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.logging.Level;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * convenience class for the MDM forward handling
 * with one XDS source configuration
 */
public class MdmXdsHandler {
	private ArchiveLogMessage log;
	/**
	 * Temporary document file taken from the mapper after mapping; null means the submission
	 * carries metadata only and no document item.
	 */
	private File usedF = null;
	private MdmXdsMapper mapper;
	/**
	 * dm1 and ssm are handed to the mapper in the constructor and filled by its map calls, so send
	 * must only run after the mapping steps.
	 */
	private DocumentMetadata dm1;
	private SubmissionSetMetadata ssm;
	private SpiritHl7Forward fw;

	    
	    /**
	     * All three message and id arguments are mandatory; a null among them throws before the
	     * mapper is created.
	     */
	    public MdmXdsHandler( Message msgMdm, Hl7PatId localPatId, Hl7PatId xdsPatID, SpiritHl7Forward fw, ArchiveLogMessage log) throws Exception {
	        this.log = log;
	        this.fw = fw;
            log.addInfo("new MdmXdsHandler created ....localPatId >" + localPatId + ",  xdsPatID >" + xdsPatID+", mdm >" + msgMdm);
	        // check the validity of the message and the patient ids
	        if( msgMdm == null || localPatId==null || xdsPatID==null)
	        	throw new Exception("msgMdm,localPatId,xdsPatID can not be null !!! ");
	        // The local and XDS ids must differ in both domain and id value, e.g. local "123" in
	        // domain A and XDS "123" in domain B is still rejected by the second check.
	        if( localPatId.getDomainId().equals(xdsPatID.getDomainId()))
	        	throw new Exception("localPatId.getDomainId().equals(xdsPatID.getDomainId() !!! ");
	        if( localPatId.getPatId().equals(xdsPatID.getPatId()))
	        	throw new Exception("localPatId.getPatId().equals(xdsPatID.getPatId() !!! ");	        
	        // The XDS id must belong to the domain configured on the forward's XDS source,
	        // otherwise construction fails.
	        if( ! xdsPatID.getDomainId().equals( fw.getAdapt().getXdsSourceCfg().getXdsDomainID()))
	        	throw new Exception("xdsPatID.getDomainId() -- N O T -- equals( fw.getAdapt().getXdsCfg().getXdsDomain() !!! ");	        
	        
	            dm1 = new DocumentMetadata();
	            ssm = new SubmissionSetMetadata();
	            mapper = new MdmXdsMapper(msgMdm, fw.getMdmXdsMappingCfg(), xdsPatID, localPatId, ssm, dm1,  log );
	    }
	    
	    
        /**
         * Mapping order is OBX first, then document metadata (using the parent UUID and MDM type),
         * then the submission set, then the CDA check; the temp file is read only after all of
         * them.
         */
        public  void mapAndSend( String parentDocUUid, String mdmMsgType) throws Exception {
             long start=System.currentTimeMillis();
             mapper.mapObx();
             mapper.mapDocumentMetadata( parentDocUUid, mdmMsgType);
             mapper.mapSubmissionSetMetadata();
             mapper.checkCDAMetadata();
             // Captured here so send can wrap it as a SourceDocument; if the mapper produced no
             // file, an empty item array is sent instead.
             usedF = mapper.getFTmp();
             send(parentDocUUid, fw.getAdapt().getXdsSourceCfg());
             log.addInfo("MdmXdsHandler.mapAndSend handle all in  >"+(System.currentTimeMillis()-start) );
        }

        

        public  void mapAndSendStorno( String parentDocUUid, DocumentMetadata dm) throws Exception {
            long start=System.currentTimeMillis();
            // incoming STORNO handling

            log.addInfo("MdmXdsHandler.mapAndSendStorno setUUID new UUID to DocItem  'myDocument' !!! oldUUID :"+dm.getUUID());
            // Only the submission set is mapped here, because the update document needs ssm but no
            // new document metadata.
            mapper.mapSubmissionSetMetadata();
            
            // The parent document is described with Approved as its current status, and the update
            // created below asks the registry to change it to Deprecated.
            DocumentItem di=new DocumentItem(parentDocUUid);
            di.setDocumentStatus("urn:oasis:names:tc:ebxml-regrep:StatusType:Approved");
            MetadataUpdateCreator creatorUpdate = new MetadataUpdateCreator();

            Document xdsStatusUpdate = creatorUpdate.createUpdateAvailabilityStatus(di,
                            "urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated",
                            ssm);

            final BrineZaConnectionCfg xdsCfg = fw.getAdapt().getXdsSourceCfg();
            

            XdsUpdateRequest updateRequest = new  XdsUpdateRequest(xdsCfg.getXdsSourceDevice());
            
            // These callbacks only log; success or failure of the call is decided by the null
            // check on the returned response.
            updateRequest.addSoapResponseListener( new SoapResponseListener() {
                          
                            public void onSoapSuccessResponse(String response) {
                               
                              log.addInfo("Update availability status success");  
                            }
                      
                            public void onSoapErrorResponse(Exception e, String response) {
                               
                              log.addError("Update availability status failed", e);
                            }
                      
                            public void onSoapConnectionError(Exception e, Document submission_set, SourceDocumentItem[] items) {
                               
                            }
                          
            } );
            

            ByteArrayOutputStream out = null;
            
            
            // The raw request is captured only when FINE logging is on, and is written to the log
            // after the call.
            if(log.shouldLog( Level.FINE) ) {
              out = new ByteArrayOutputStream();
              updateRequest.setLogOutputStream( out);
            }

            XdsAuditParameter auditParameter = new XdsAuditParameter( "SpiritMdmAdapterForward", null, null, mapper.getXdsPatId().getPatId() );
          
            
            // the secure registry url is used if both the registry and the
            // XDS source are configured for a secure connection
            String url=null;
            // The SSL update URL is chosen only when the registry is in secure mode and the source
            // has both keystores with non-blank passwords; otherwise the plain URL is used.
            final boolean is_secure_source=XdsSrcSender.isSecure( fw.getAdapt().getXdsSourceCfg().getXdsSourceDevice() );
            if ( xdsCfg.getXdsRegistryDevice().isXdsSecureMode()   && is_secure_source ) {
                // A missing URL for the chosen mode throws instead of falling back to the other
                // URL.
                if ( xdsCfg.getXdsRegistryDevice().getUpdateDocumentSetSSLUrl() == null ||
                                xdsCfg.getXdsRegistryDevice().getUpdateDocumentSetSSLUrl().length() == 0 )
                    throw new Exception( "XDS Registry is configured for secure connection but xdsUpdateDocumentSetUrlSSL is empty! Please check your "+
                                    xdsCfg.getXdsRegistryDevice().getXdsDeviceName()+" endpoint extention!" );
                url = xdsCfg.getXdsRegistryDevice().getUpdateDocumentSetSSLUrl() ;
            } else {
                if ( xdsCfg.getXdsRegistryDevice().getUpdateDocumentSetUrl() == null ||
                                xdsCfg.getXdsRegistryDevice().getUpdateDocumentSetUrl().length() == 0 )
                    throw new Exception( "XDS Registry xdsUpdateDocumentSetUrl is empty! Please check your "+
                                    xdsCfg.getXdsRegistryDevice().getXdsDeviceName()+" endpoint extention!" );
                url = xdsCfg.getXdsRegistryDevice().getUpdateDocumentSetUrl() ;
            }
             
 	        log.addInfo( xdsCfg.getXdsRegistryDevice().getXdsDeviceName()+" endpoint extention url: " + url  );
    		MXUADummyTokenCfg token = fw.getAdapt().getDummyTokenCfg();
    		// The dummy assertion is attached to the SOAP 1.2 endpoint so the update request
    		// carries it.
    		Element[] assertion = MXUADummyTokenHolder.getInstance().getDummyAssertion(token, log);
    	
     		SoapSecurityEndpoint endpoint = new SoapSecurityEndpoint( url, "SOAP 1.2 Protocol", assertion);

            SOAPMessage response = updateRequest.updateDocumentSet( auditParameter,
                xdsStatusUpdate ,
                endpoint);
            
          if( out != null) {
            log.addFine( "XDS UpdateDocumentSet:\n" + new String( out.toByteArray()));
          }

          // A null SOAP response is treated as a failed update and stops the storno.
          if( response == null) {
            throw new Exception( "XDS UpdateDocumentSet failed!");
          }
          
          log.addInfo("MdmXdsHandler.mapAndSendStorno handle all in  >"+(System.currentTimeMillis()-start) );
            
        }
        
        
        
        /**
         * Builds the item and metadata arrays from the mapped state and delegates endpoint choice,
         * sending and error detection to XdsSrcSender, which throws when no success response
         * arrives.
         */
        private void send(String parentDocUUid, BrineZaConnectionCfg xdsCfg ) throws Exception  { 
            boolean deleted=false;
            try {
                SourceDocumentItem[] sdi = null;
                
                if (usedF != null) {
                    log.addInfo("MdmXdsHandler.sendDoc usedFile NOT NULL ... create SourceDocumentItem ...." + usedF.getAbsolutePath());
                    sdi = new SourceDocumentItem[] { new  SourceDocument(usedF, dm1, false) };
                } else {
                    sdi = new SourceDocumentItem[0];
                    log.addInfo("MdmXdsHandler.sendDoc usedFile IS NULL ... create NO SourceDocumentItem ....");
                }
                
                DocumentMetadata[] dm = new DocumentMetadata[] { dm1 };
                
                log.addInfo(dm1.toString());
                log.addInfo(ssm.toString());
                
                long stops = System.currentTimeMillis();
                
                XdsAuditParameter audit_parameter = new XdsAuditParameter("SpiritMdmAdapterForward", null, null, this.mapper.getXdsPatId().getPatId());
                // The audit record names the submission set by its unique id.
                audit_parameter.setParticipantObject(new ParticipantObject(ssm.getUniqueID(), null, null, null, null));
                
                // With a non-empty item array XdsSrcSender always targets the repository; with no
                // items the target depends on the repository URL.
                new XdsSrcSender(this.log, fw.getAdapt().getDummyTokenCfg()).send(audit_parameter, new MetadataCreator(dm, ssm, null).create(), sdi, fw.getAdapt().getXdsSourceCfg());
                log.addInfo("MdmXdsHandler.sendDoc in  >" + (System.currentTimeMillis() - stops));
                
            } finally  {
                // The finally block re-reads the file from the mapper, so the temporary file is
                // deleted whether the send succeeded or threw; a failed delete is only logged.
                usedF = mapper.getFTmp();
                
                if (usedF != null)  { 
                    log.addInfo("try to delete tmpDocFile >" + usedF.getAbsolutePath());
                    deleted = usedF.delete();
                    log.addInfo("deleted >" + deleted);
                } else {
                    log.addInfo("no delete of tmpDocFile is defDoc !!!");
                }
            }
        }


        public DocumentMetadata getDm1() {
            return dm1;
        }


        public void setDm1(DocumentMetadata dm1) {
            this.dm1 = dm1;
        }


        public MdmXdsMapper getMapper() {
            return mapper;
        }


          
}

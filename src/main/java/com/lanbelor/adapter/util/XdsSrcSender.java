/*
 * Sends an XDS submission over SOAP, either a metadata document alone or with attached documents,
 * and turns listener callbacks into a thrown exception. send first asks isRep whether the target
 * is the repository or the registry. It then picks the secure or plain URL and XDS.b (when a WSDL
 * URL is set) or XDS.a, and builds the matching endpoint. For XDS.b it also fetches a dummy
 * assertion if none was given. The instance registers itself as response listener; the callbacks
 * set xdsSndError and xdsSndErrorTxt, and send checks these after the request. Static helpers
 * check keystore settings, URL emptiness and response success strings, and serialize SOAP
 * messages.
 */
package com.lanbelor.adapter.util;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.xua.MXUADummyTokenCfg;
import com.lanbelor.adapter.xua.MXUADummyTokenHolder;
import com.lanbelor.configuration.xds.dataobjects.XdsRegistry;
import com.lanbelor.configuration.xds.dataobjects.XdsRepository;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.soap.SoapMsgCreatorCallBack;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.translog.soap.STLSoapMsgCreatorCallBack;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.io.XdsAEndpoint;
import com.lanbelor.xds.io.XdsB12Endpoint;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.source.io.SoapResponseListener;
import com.lanbelor.xds.source.io.XdsSourceRequest;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.logging.Level;

import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;

import org.apache.log4j.xml.DOMConfigurator;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class XdsSrcSender implements SoapResponseListener {
	/**
	 * Starts as true, so send throws unless onSoapSuccessResponse has been called during the
	 * request; the text is then empty unless an error callback filled it.
	 */
	private boolean xdsSndError=true;
	private String xdsSndErrorTxt="";
	private ArchiveLogMessage log;
    /**
     * Either supplied by a constructor or fetched on the first XDS.b send; once set it is reused
     * by later sends on the same instance.
     */
    private Element[] assertion = null;
    private MXUADummyTokenCfg dummyTokenCfg = null;

	public XdsSrcSender(ArchiveLogMessage log ) {
		this.log=log;
	}

    public XdsSrcSender(ArchiveLogMessage log,Element[] assertion) {
        this.log=log;
        this.assertion = assertion;
    }

    /**
     * use this constructor if you want to let the XdsSrcSender
     * get the assertion from the dummy token holder
     * @param log
     * @param dummyTokenCfg
     */
    public XdsSrcSender(ArchiveLogMessage log,MXUADummyTokenCfg dummyTokenCfg) {
        this.log=log;
        this.dummyTokenCfg = dummyTokenCfg;
    }
 

    /**
     * True only when both keystore binaries exist and both passwords are non-blank; a password of
     * only spaces counts as missing.
     */
    public static  boolean isSecure(XdsSource source) {
        return ( source.getXdsPrivateKeystoreBinary() != null && 
                source.getXdsPrivateKeystorePassword() != null && source.getXdsPrivateKeystorePassword().trim().length() != 0 &&
                source.getXdsTrustedKeystoreBinary() != null && 
                source.getXdsTrustedKeystorePassword() != null && source.getXdsTrustedKeystorePassword().trim().length() != 0 );
    }   
    
     
	/**
	 * @param audit_parameter audit data of the request
	 * @param sor submission set document
	 * @param items 0-n documents to be sent in the source
	 * @param xdsCfg connection configuration of the XDS source
	 * @return SOAPMessage
	 * @throws Exception
	 */
	public SOAPMessage send( final XdsAuditParameter audit_parameter, Document sor,  SourceDocumentItem items[] , BrineZaConnectionCfg xdsCfg)  throws Exception {
		long start=System.currentTimeMillis();
		SOAPMessage resp=null;
        final boolean isRep; 
        String xdsUrl=null;
        final boolean useXdsB;
        final XdsSource source = xdsCfg.getXdsSourceDevice();
        final boolean is_secure_source=XdsSrcSender.isSecure(source);

        // Documents present always mean repository; without documents, isRep inspects the
        // repository URL.
        isRep = isRep(items, xdsCfg, is_secure_source);

        if( isRep ) {
            if ( xdsCfg.getXdsRepositoryDevice().isXdsSecureMode()   && is_secure_source ) {                
                if ( isUrlNullOrEmpty( xdsCfg.getXdsRepositoryDevice().getXdsRepositoryWsdlSecureURLTranslated())) { 
                    useXdsB=false; xdsUrl=xdsCfg.getXdsRepositoryDevice().getXdsRepositorySecureURLTranslated();
                    log.addFine("XSrcSnd, is a secure rep connection Xds A ............."+xdsUrl);
                } else {
                	useXdsB=true; xdsUrl=xdsCfg.getXdsRepositoryDevice().getXdsRepositoryWsdlSecureURLTranslated();
                	log.addFine("XSrcSnd, is a secure rep connection Xds B ............."+xdsUrl);
                }
            } else { 
                if ( isUrlNullOrEmpty( xdsCfg.getXdsRepositoryDevice().getXdsRepositoryWsdlURLTranslated())) { 
                    useXdsB=false; xdsUrl=xdsCfg.getXdsRepositoryDevice().getXdsRepositoryURLTranslated();
                    log.addFine("XSrcSnd, is a rep connection Xds A............."+xdsUrl);
                } else {
                	useXdsB=true; xdsUrl=xdsCfg.getXdsRepositoryDevice().getXdsRepositoryWsdlURLTranslated();
                	log.addFine("XSrcSnd, is a rep connection Xds B ............."+xdsUrl);
                }
               
            }
        } else { 
            // The registry side mirrors the repository side: secure URLs only when the registry is
            // in secure mode and the source is secure.
            if ( xdsCfg.getXdsRegistryDevice().isXdsSecureMode()    && is_secure_source) {
                if ( isUrlNullOrEmpty(xdsCfg.getXdsRegistryDevice().getXdsRegistryWsdlSecureURLTranslated()) ) {
                    useXdsB=false; xdsUrl=xdsCfg.getXdsRegistryDevice().getXdsRegistrySecureURLTranslated();
                    log.addFine("XSrcSnd, is a secure reg connection Xds A............."+xdsUrl);
                } else { 
                	useXdsB=true; xdsUrl=xdsCfg.getXdsRegistryDevice().getXdsRegistryWsdlSecureURLTranslated();
                	log.addFine("XSrcSnd, is a secure reg connection Xds B............."+xdsUrl);
                }
            } else { 
                if ( isUrlNullOrEmpty( xdsCfg.getXdsRegistryDevice().getXdsRegistryWsdlURLTranslated())) {
                    useXdsB=false; xdsUrl=xdsCfg.getXdsRegistryDevice().getXdsRegistryURLTranslated();
                    log.addFine("XSrcSnd, is a reg connection Xds A............."+xdsUrl);
                } else {
                	useXdsB=true; xdsUrl=xdsCfg.getXdsRegistryDevice().getXdsRegistryWsdlURLTranslated();
                	log.addFine("XSrcSnd, is a reg connection Xds B............."+xdsUrl);
                }
                    
            }
        }
	    
	        
	    log.addInfo("XSrcSnd, try to send to Xds '"+xdsUrl+"', useXdsB :"+useXdsB+", ' patId '"+audit_parameter.getPatientID()+", assertionNull :"+(assertion == null ?"true":"false" )+", dummyTokenCfgNull :"+(dummyTokenCfg == null ?"true":"false" )+", URL found in :"+(System.currentTimeMillis()-start));

		XdsSourceRequest soap = new XdsSourceRequest(source);

		// Message creation is routed through a callback built from the log's stl object.
		SoapMsgCreatorCallBack soapMessageCreatorCallback = new STLSoapMsgCreatorCallBack(log.stl(), true, null);
		soap.setSoapMsgCreatorCallBack(soapMessageCreatorCallback);
		ByteArrayOutputStream out = null;
		// The outgoing request is buffered only at FINE level and logged after the call.
		if(log.shouldLog( Level.FINE) ) {
			out = new ByteArrayOutputStream();
			soap.setLogOutputStream( out);
		}
		
		// Registering this instance is what lets the error fields checked at the end of send
		// reflect the response.
		soap.addSoapResponseListener( this);

		SoapEndpoint soapEndpoint = null;
		if( useXdsB ) {  
            // XDS.b needs an assertion; when none was supplied, the dummy token holder provides
            // one from dummyTokenCfg and it is stored for reuse.
            if(assertion == null) {
                log.addFine("assertion == null, try to get getDummyAssertion ......... " );
                assertion = MXUADummyTokenHolder.getInstance().getDummyAssertion(dummyTokenCfg, log);
            } else {
                log.addFine("received assertion NOT null, use it ......... " );
            }
			soapEndpoint=new XdsB12Endpoint(xdsUrl,assertion );
		} else {
			soapEndpoint=new XdsAEndpoint(xdsUrl);
		}
//		send the Xds-REQUEST
        resp= soap.request( audit_parameter, sor,items, soapEndpoint );


		log.addInfo("XSrcSnd,  request done in :"+(System.currentTimeMillis()-start) + ", to :"+xdsUrl+"\n");		
		if( out != null) {
			log.addFine("XSrcSnd,  RQ :"+ new String(out.toByteArray()) + "\n");
		}
		// Any state other than a received success raises an exception carrying the error text,
		// even though resp may be non-null.
		if(xdsSndError ) {
			throw new Exception(xdsSndErrorTxt);
		}
		return resp;
	}



	/**
	 * @param url
	 * @return
	 */
	public static boolean isUrlNullOrEmpty(String url) {
		// A whitespace-only URL counts as empty.
		if( url == null || url.trim().length()==0) {
			return true;
		}
		return false;
	}


	/**
     * @param items
     * @param xdsCfg
     * @param is_secure_source
     * @return
     * @throws Exception
     */
    public boolean isRep(SourceDocumentItem[] items,BrineZaConnectionCfg xdsCfg,  final boolean is_secure_source) throws Exception {
        boolean isRep = false;
        if ( items != null && items.length > 0 ) {
            log.addFine("XSrcSnd, isrRep -> (items != null && items.length > 0) isRep ..");                  
            isRep = true;
        } else if ( xdsCfg.getXdsRepositoryDevice().isXdsSecureMode()   && is_secure_source ) {            
            if ( ! isUrlNullOrEmpty(xdsCfg.getXdsRepositoryDevice().getXdsRepositoryWsdlSecureURLTranslated()) ) { 
                isRep=checkUrl(xdsCfg.getXdsRepositoryDevice().getXdsRepositoryWsdlSecureURLTranslated());
            } else {
                isRep=checkUrl(xdsCfg.getXdsRepositoryDevice().getXdsRepositorySecureURLTranslated());
            }
        } else {  
            if ( ! isUrlNullOrEmpty(xdsCfg.getXdsRepositoryDevice().getXdsRepositoryWsdlURLTranslated()) ) { 
                isRep=checkUrl(xdsCfg.getXdsRepositoryDevice().getXdsRepositoryWsdlURLTranslated());
            } else {
                isRep=checkUrl(xdsCfg.getXdsRepositoryDevice().getXdsRepositoryURLTranslated());
            }
        }
        return isRep;
    }



    /**
     * @param xdsUrl
     * @return
     * @throws Exception
     */
    private boolean checkUrl( String xdsUrl) throws Exception  {
        // Reached with null when the WSDL URL is empty and the plain URL is null, so a repository
        // without any URL makes isRep throw.
        if ( xdsUrl == null ) 
            throw new Exception("xdsUrl == null"); 
        // Leading and trailing spaces are ignored by trim before the substring search.
        if ( xdsUrl.trim().indexOf("/SpiritXdsAdapter/") != -1) {
            log.addFine("XSrcSnd, found own ADAPTER dst !!! (/SpiritXdsAdapter/) send to REP and not to REG !!!");
            return true;
        }
        log.addFine("XSrcSnd, found NO own ADAPTER dst !!! (/SpiritXdsAdapter/) send to REG !!!");
        return false;
    }

    
    /**
     * Success is detected by plain substring search for either the short or the URN form of the
     * status attribute; rspStr must be non-null, and a failure throws with the whole response and
     * the configuration name.
     */
    public static void checkXdsRsp(String rspStr, ArchiveLogMessage log, BrineZaConnectionCfg cfg) throws Exception {
		if( rspStr.indexOf("status=\"Success\"")==-1 && 
			rspStr.indexOf("status=\"urn:oasis:names:tc:ebxml-regrep:ResponseStatusType:Success\"")==-1) {
			throw new Exception("not success rsp from "+rspStr+",  cfg :"+cfg.getName());
		}
		log.addInfo("XSrcSnd, checkXdsRsp, SUCCESS rsp from :"+cfg.getName()+"\n");
		if(log.shouldLog( Level.FINE) ) {
			log.addFine("XSrcSnd, checkXdsRsp, SUCCESS rsp: "+rspStr+" ,"+cfg.getName());
		}
	}

	/**
	 * Clears any earlier error so the next check in send passes.
	 */
	public void onSoapSuccessResponse(String resonsePayload) {
		xdsSndError=false;
		xdsSndErrorTxt="";
		log.addFine("XSrcSnd, received onSoapSuccessResponse ");


	}

	/**
	 * The raw error payload is stored first, so it stays as the error text when parsing fails or
	 * finds no RegistryError entries.
	 */
	public void onSoapErrorResponse(Exception e, String responseErr) {
		xdsSndError=true;
		xdsSndErrorTxt=responseErr;
		
		//try to parse the error from the rsp-xml to submit a nice message
		//the rawrsp is delivered in the errorTxt anyway
		try {
			Document soap=new XmlReader().read((responseErr.trim().getBytes()));
			// Only RegistryError elements in the ebXML RS 3.0 namespace are read; others are
			// ignored.
			NodeList errors=soap.getElementsByTagNameNS("urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0" , "RegistryError");
			String newErr="";
			for( int i=0; i < errors.getLength() ; i++) {
				Element rE = (Element) errors.item(i);
				String severity=rE.getAttribute("severity");
				String code=rE.getAttribute("errorCode");
				String txt=rE.getAttribute("codeContext");
				String location=rE.getAttribute("location");
				// The severity URN prefix is stripped, so a severity of
				// "urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:Error" becomes "Error".
				// Entries are appended with no separator between them.
				severity = (severity+"").replaceAll("urn:oasis:names:tc:ebxml-regrep:ErrorSeverityType:", "");
				newErr+=severity+" "+code+" "+txt+" "+location;
			}
			// The parsed summary replaces the raw text only when it has more than one non-blank
			// character.
			if( newErr.trim().length() > 1) {
				xdsSndErrorTxt=newErr;
				log.addError("return optimized error :"+xdsSndErrorTxt);
			}
		} catch ( Exception e2) {
			e2.printStackTrace();
		}
		log.addError( "received onSoapErrorResponse : responseErr:  .. '" +responseErr+"'",e);			    
		
	}

	/**
	 * Marks failure; the error text becomes the log's rendering of the exception, or a fixed note
	 * when no exception is passed.
	 */
	public void onSoapConnectionError(Exception e, Document submission_set, SourceDocumentItem[] items) {
		xdsSndError=true;
		
		if( e!= null) {
			xdsSndErrorTxt=log.getSb(e).toString();
		} else {
			xdsSndErrorTxt="(Exception e) == null ??";	
		}
		log.addError( "received onSoapConnectionError .... : responseErr:  .. "+ (e != null ? e.getMessage() : null),e);			    

		
		
	}




	/**
	 * @return Returns the xdsSndError.
	 */
	public boolean isXdsSndError() {
		return xdsSndError;
	}




	/**
	 * @return Returns the xdsSndErrorTxt.
	 */
	public String getXdsSndErrorTxt() {
		return xdsSndErrorTxt;
	}


	/**
	 * @return Returns the log.
	 */
	public ArchiveLogMessage getLog() {
		return log;
	}



	/**
	 * @param responsemessage
	 * @throws SOAPException
	 */
	public static String formatSoapMsg(SOAPMessage responsemessage, ArchiveLogMessage log ) throws SOAPException {
		// Serializes the owner document of the SOAP body to a string using the platform default
		// charset; an IOException is printed and whatever was written so far is returned.
		long start=System.currentTimeMillis();
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer soapResponseSerializer = new XmlSerializer();
		try { 		
			soapResponseSerializer.serialize(responsemessage.getSOAPBody().getOwnerDocument(), baos);
		} catch (IOException e) {
			e.printStackTrace();
		}
		String s=baos.toString();
		log.addFine("XSrcSnd, formatSoapMsg in :"+ (System.currentTimeMillis()-start) + ", len >"+s.length());
		return (s);
	}
	

	public static void main(String[] args) throws Exception {
		DOMConfigurator.configureAndWatch("log4j.xml", 60000);

		XdsSrcSender snd=new XdsSrcSender(new ArchiveLogMessage(new Action("test"),"test"));
		XdsSource xdsSrc = new  XdsSource("device");		
	    XdsRepository rep = new  XdsRepository("deviceName");
	    rep.setXdsRepositoryWsdlURL("http://myRep");
	    
	    XdsRegistry reg = new  XdsRegistry("deviceName");
	    reg.setXdsRegistryWsdlURL("http://myReg");

	    BrineZaConnectionCfg srcCfg= new BrineZaConnectionCfg("MySrc", xdsSrc, rep,reg);
	    
		// A null submission and null items are passed, and the sender has neither an assertion nor
		// a dummy token configuration.
		snd.send(new XdsAuditParameter ("devic",  "user_id", "user_name", "patientID"),null, null,srcCfg );
		
		
		
	}

    
}

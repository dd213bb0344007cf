/*
 * Sends an ebRIM request document to a registry endpoint as an update or a delete. Each method
 * wraps the document in a SOAP message through the inherited createSoap, setting only the endpoint
 * and its own action URI in the SoapParameter. It then hands the message to the inherited send
 * with the matching Audit kind and returns what send returns.
 */
package com.lanbelor.xds.source.io;

import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xds.audit.XdsAuditParameter;

import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;

/**
 * Metadata update (ITI-57, a SubmitObjectsRequest) and delete (ITI-62, a RemoveObjectsRequest) of
 * an XDS source at the registry; listeners and audit as XdsSourceRequest.
 */
public class XdsUpdateRequest extends XdsSourceRequest {
	public static final String UPDATE_DOCUMENT_SET = "urn:ihe:iti:2010:UpdateDocumentSet";
	public static final String DELETE_DOCUMENT_SET = "urn:ihe:iti:2010:DeleteDocumentSet";

	public XdsUpdateRequest(XdsSource source) throws Exception {
		super(source);
	}

	public SOAPMessage updateDocumentSet(XdsAuditParameter audit, Document submit_objects_request, SoapEndpoint endpoint) throws Exception {
		SOAPMessage message = createSoap(new SoapParameter(endpoint, UPDATE_DOCUMENT_SET, null, null, null, null), submit_objects_request);
		// send gets the request document as its fifth argument here, while deleteDocumentSet
		// passes null in that place.
		return send(audit, message, endpoint, Audit.UPDATE, submit_objects_request, null);
	}

	public SOAPMessage deleteDocumentSet(XdsAuditParameter audit, Document remove_objects_request, SoapEndpoint endpoint) throws Exception {
		SOAPMessage message = createSoap(new SoapParameter(endpoint, DELETE_DOCUMENT_SET, null, null, null, null), remove_objects_request);
		return send(audit, message, endpoint, Audit.DELETE, null, null);
	}
}

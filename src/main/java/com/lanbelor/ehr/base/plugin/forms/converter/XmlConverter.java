/*
 * Converts form-exchange messages in the urn:ihe:iti:rfd:2007 namespace between DOM trees and
 * request/response objects, in both directions. Each message type has a pair of overloads. One
 * takes the object and builds a new Document. The other takes a SOAP body Element, locates the
 * message element and fills a fresh object. Embedded payloads (archived documents, forms,
 * prepopulation and context data) travel as byte arrays: outgoing bytes are parsed and
 * deep-imported, and incoming content is reduced by getData to its first element child and
 * serialized back to bytes. The query response path also stores retrieved form bytes in the
 * session data store and hands back a loader URL.
 */
package com.lanbelor.ehr.base.plugin.forms.converter;

import com.lanbelor.cda.mimetype.MimeType;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSServletExecStoreObjBase;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRsp;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.ArchiveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.QueryFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.RetrieveFormRsp;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRq;
import com.lanbelor.ehr.base.plugin.forms.data.SubmitFormRsp;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.ByteArrayOutputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.Base64;

/**
 * Has no fields, so one instance can serve any number of conversions; every method reports missing
 * required parts with a plain Exception.
 */
public class XmlConverter {
	
    /**
     * Validation runs first, so a null document fails before any DOM is built; the document bytes
     * must parse as XML for createDocument to yield a root element to wrap.
     */
    public Document createArchiveFormRq(ArchiveFormRq objArchiveFormRq) throws Exception {
		this.validateArchiveFormRq(objArchiveFormRq);
    	Document xmlArchiveFormRq = XmlCreator.createDocumentWithNS("ArchiveFormRequest",
    			                        "rfd",
                                        "urn:ihe:iti:rfd:2007");
    	Document xmlDocument = XmlCreator.createDocument(objArchiveFormRq.getDocument());
		// importNode with deep=true copies the whole tree into the target document, which is
		// required because appending a node owned by another Document raises a DOM
		// WRONG_DOCUMENT_ERR.
		Node objDocumentContent = xmlArchiveFormRq.importNode(xmlDocument.getDocumentElement(), true);
		xmlArchiveFormRq.getDocumentElement().appendChild(objDocumentContent);
    	return xmlArchiveFormRq;
    }
    
    /**
     * Reverse of the builder above: finds ArchiveFormRequest in the SOAP body and turns its first
     * element child back into document bytes.
     */
    public ArchiveFormRq createArchiveFormRq(Element elemSoapBody) throws Exception {
    	ArchiveFormRq objArchiveFormRq = new ArchiveFormRq();
    	Element elemArchiveFormRq = XmlInspector.getSpecificElementByName(elemSoapBody,
                "ArchiveFormRequest", "urn:ihe:iti:rfd:2007");
    	if (elemArchiveFormRq == null)
    		throw new Exception("Required element '" + "ArchiveFormRequest" + "' is not available in soap body.");
    	// getData skips whitespace text, so for an ArchiveFormRequest element holding a newline
    	// and then a doc element, the doc element is returned; any further element siblings are
    	// dropped.
    	Node objArchiveContent = this.getData(elemArchiveFormRq);
    	if (objArchiveContent != null) {
    		// convertDocument gives the child its own Document, so the serializer writes a
    		// standalone document rather than a fragment still tied to the SOAP tree.
    		Document xmlDocument = XmlCreator.convertDocument((Element) objArchiveContent);
    		ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
    		new XmlSerializer().serialize(xmlDocument, objOutStream);
    		objArchiveFormRq.setDocument(objOutStream.toByteArray());
    	}
    	// An ArchiveFormRequest with no element child leaves the document null, so this check
    	// turns an empty request into an exception instead of returning an empty object.
    	this.validateArchiveFormRq(objArchiveFormRq);
    	return objArchiveFormRq;
    }

    /**
     * Both directions call this, so outgoing and incoming archive requests obey the same rule;
     * only null is rejected, and a zero-length array passes.
     */
    private void validateArchiveFormRq(ArchiveFormRq objArchiveFormRq) throws Exception {
    	if (objArchiveFormRq.getDocument() == null) throw new Exception("No document given for the 'ArchiveFormRequest'.");
    }

    /**
     * The response carries only a responseCode, which is checked before building, so a null or
     * empty code never reaches the DOM.
     */
    public Document createArchiveFormRsp(ArchiveFormRsp objArchiveFormRsp) throws Exception {
    	this.validateArchiveFormRsp(objArchiveFormRsp);
    	Document xmlArchiveFormRsp = XmlCreator.createDocumentWithNS("ArchiveFormResponse", 
    			                         "rfd",
                                         "urn:ihe:iti:rfd:2007");
    	XmlCreator.appendElementNS(xmlArchiveFormRsp.getDocumentElement(), "urn:ihe:iti:rfd:2007",
    			                   "rfd:responseCode",
    			                   objArchiveFormRsp.getResponseCode());
    	return xmlArchiveFormRsp;
    }
    
    /**
     * Reads responseCode under the response element and rejects the result with the same check
     * used when building.
     */
    public ArchiveFormRsp createArchiveFormRsp(Element elemSoapBody) throws Exception {
    	ArchiveFormRsp objArchiveFormRsp = new ArchiveFormRsp();
    	Element elemArchiveFormRsp = XmlInspector.getSpecificElementByName(elemSoapBody,
                "ArchiveFormResponse", "urn:ihe:iti:rfd:2007");
    	if (elemArchiveFormRsp == null)
    		throw new Exception("Required element '" + "ArchiveFormResponse" + "' is not available in soap body.");
    	String strResponseCode = XmlInspector.getContentByElementNameNS(elemArchiveFormRsp, "responseCode", "urn:ihe:iti:rfd:2007");
    	objArchiveFormRsp.setResponseCode(strResponseCode);
    	this.validateArchiveFormRsp(objArchiveFormRsp);
    	return objArchiveFormRsp;
    }
    
    /**
     * An empty string counts as absent, so an empty responseCode element fails the same way as a
     * missing one.
     */
    private void validateArchiveFormRsp(ArchiveFormRsp objArchiveFormRsp) throws Exception {
    	if (objArchiveFormRsp.getResponseCode() == null || objArchiveFormRsp.getResponseCode().equals("")) {
    		throw new Exception("No value for 'responseCode' available in 'ArchiveFormResponse'.");
    	}
    }
    
    /**
     * Same shape as createArchiveFormRq, but under a SubmitFormRequest root; the parsed document
     * root becomes the root's only child.
     */
    public Document createSubmitFormRq(SubmitFormRq objSubmitFormRq) throws Exception {
		this.validateSubmitFormRq(objSubmitFormRq);
    	Document xmlSubmitFormRq = XmlCreator.createDocumentWithNS("SubmitFormRequest",
    			                        "rfd",
                                        "urn:ihe:iti:rfd:2007");
    	Document xmlDocument = XmlCreator.createDocument(objSubmitFormRq.getDocument());
		Node objDocumentContent = xmlSubmitFormRq.importNode(xmlDocument.getDocumentElement(), true);
		xmlSubmitFormRq.getDocumentElement().appendChild(objDocumentContent);
    	return xmlSubmitFormRq;
    }
    
    /**
     * Mirrors createArchiveFormRq(Element) for SubmitFormRequest: the same first-element-child
     * rule applies and a document is required.
     */
    public SubmitFormRq createSubmitFormRq(Element elemSoapBody) throws Exception {
    	SubmitFormRq objSubmitFormRq = new SubmitFormRq();
    	Element elemSubmitFormRq = XmlInspector.getSpecificElementByName(elemSoapBody,
                "SubmitFormRequest", "urn:ihe:iti:rfd:2007");
    	if (elemSubmitFormRq == null)
    		throw new Exception("Required element '" + "SubmitFormRequest" + "' is not available in soap body.");
    	Node objSubmitContent = this.getData(elemSubmitFormRq);
    	if (objSubmitContent != null) {
    		Document xmlDocument = XmlCreator.convertDocument((Element) objSubmitContent);
    		ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
    		new XmlSerializer().serialize(xmlDocument, objOutStream);
    		objSubmitFormRq.setDocument(objOutStream.toByteArray());
    	}
    	this.validateSubmitFormRq(objSubmitFormRq);
    	return objSubmitFormRq;
    }

    private void validateSubmitFormRq(SubmitFormRq objSubmitFormRq) throws Exception {
    	if (objSubmitFormRq.getDocument() == null) throw new Exception("No document given for the 'SubmitFormRequest'.");
    }

    /**
     * responseCode is required; the content block is then written in one of three shapes, chosen
     * in order.
     */
    public Document createSubmitFormRsp(SubmitFormRsp objSubmitFormRsp) throws Exception {
    	this.validateSubmitFormRsp(objSubmitFormRsp);
    	Document xmlSubmitFormRsp = XmlCreator.createDocumentWithNS("SubmitFormResponse", 
    			                         "rfd",
                                         "urn:ihe:iti:rfd:2007");
    	XmlCreator.appendElementNS(xmlSubmitFormRsp.getDocumentElement(), "urn:ihe:iti:rfd:2007",
    			                   "rfd:responseCode",
    			                   objSubmitFormRsp.getResponseCode());
    	// A non-empty URL wins: content holds only URL and any form bytes are ignored; if the URL
    	// is null or empty and the form is null, no content element is written at all.
    	if (objSubmitFormRsp.getURL() != null && !objSubmitFormRsp.getURL().equals("")) {
    		Element elemContent = XmlCreator.appendElementNS(xmlSubmitFormRsp.getDocumentElement(), "urn:ihe:iti:rfd:2007",
    				                                         "rfd:content");
    		XmlCreator.appendElementNS(elemContent, "urn:ihe:iti:rfd:2007",
    				                   "rfd:URL",
    				                   objSubmitFormRsp.getURL());
    	} else if (objSubmitFormRsp.getForm() != null) {
    		Element elemContent = XmlCreator.appendElementNS(xmlSubmitFormRsp.getDocumentElement(), "urn:ihe:iti:rfd:2007",
		                                                     "rfd:content");
    		// With the flag false, the form bytes must be XML and are parsed and embedded under
    		// Structured; with it true, they are sent as opaque Unstructured text.
    		if (objSubmitFormRsp.isB64Encoded() == false) {
	    		Document xmlForm = XmlCreator.createDocument(objSubmitFormRsp.getForm());
	    		Element elemStructured = XmlCreator.appendElementNS(elemContent, "urn:ihe:iti:rfd:2007",
	    				                                            "rfd:Structured");
	    		Node objFormContent = elemStructured.getOwnerDocument().importNode(xmlForm.getDocumentElement(), true);
	    		elemStructured.appendChild(objFormContent);
    		} else {
    			// The MIME encoder breaks its output into lines of at most 76 characters separated
    			// by CRLF, so the text may span several lines; the MIME decoder used on the
    			// reading side ignores those separators.
    			String strB64Content = Base64.getMimeEncoder().encodeToString(objSubmitFormRsp.getForm());
    			XmlCreator.appendElementNS(elemContent, "urn:ihe:iti:rfd:2007",
    					                   "rfd:Unstructured",
    					                   strB64Content);
    		}
    	}
    	return xmlSubmitFormRsp;
    }
    
    /**
     * Fills responseCode and then at most one of URL or form, using the same precedence as the
     * builder.
     */
    public SubmitFormRsp createSubmitFormRsp(Element elemSoapBody) throws Exception {
    	SubmitFormRsp objSubmitFormRsp = new SubmitFormRsp();
    	Element elemSubmitFormRsp = XmlInspector.getSpecificElementByName(elemSoapBody,
                "SubmitFormResponse", "urn:ihe:iti:rfd:2007");
    	if (elemSubmitFormRsp == null)
    		throw new Exception("Required element '" + "SubmitFormResponse" + "' is not available in soap body.");
    	String strResponseCode = XmlInspector.getContentByElementNameNS(elemSubmitFormRsp, "responseCode", "urn:ihe:iti:rfd:2007");
    	objSubmitFormRsp.setResponseCode(strResponseCode);
    	Element elemContent = XmlInspector.getSpecificElementByName(elemSubmitFormRsp, "content", "urn:ihe:iti:rfd:2007");
    	if (elemContent != null) {
    		String strURL = XmlInspector.getContentByElementNameNS(elemContent, "URL", "urn:ihe:iti:rfd:2007");
    		// Empty URL text is treated as absent, so an empty URL element falls through to the
    		// Structured/Unstructured check.
    		if (strURL != null && !strURL.equals("")) {
    			objSubmitFormRsp.setURL(strURL);
    		} else {
	    		Element elemStructured = XmlInspector.getSpecificElementByName(elemContent, "Structured", "urn:ihe:iti:rfd:2007");
	    		Element elemUnstructured = XmlInspector.getSpecificElementByName(elemContent, "Unstructured", "urn:ihe:iti:rfd:2007");
	        	// Structured is checked first, so when both are present only Structured is used
	        	// and the B64 flag keeps its default.
	        	if (elemStructured != null) {
	        		Node objFormContent = this.getData(elemStructured);
	        		// A Structured element with no element child, only text or nothing, leaves the
	        		// form unset without error.
	        		if (objFormContent != null) {
	            		Document xmlForm = XmlCreator.convertDocument((Element) objFormContent);
	            		ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
	            		new XmlSerializer().serialize(xmlForm, objOutStream);
	            		objSubmitFormRsp.setForm(objOutStream.toByteArray());
	        		}
	    		} else if (elemUnstructured != null) {
	    			// Unstructured text is decoded back to raw bytes and the B64 flag is set, so
	    			// rebuilding this response would choose Unstructured again and keep the round
	    			// trip stable.
	    			byte[] byteForm = Base64.getMimeDecoder().decode(elemUnstructured.getTextContent());
	    			objSubmitFormRsp.setForm(byteForm);
	    			objSubmitFormRsp.setB64Encoded(true);
	    		}
    		}
    	}
    	// Only responseCode is enforced; a response without content still passes.
    	this.validateSubmitFormRsp(objSubmitFormRsp);
    	return objSubmitFormRsp;
    }
    
    private void validateSubmitFormRsp(SubmitFormRsp objSubmitFormRsp) throws Exception {
    	if (objSubmitFormRsp.getResponseCode() == null || objSubmitFormRsp.getResponseCode().equals("")) {
    		throw new Exception("No value for 'responseCode' available in 'SubmitFormResponse'.");
    	}
    }
    
    /**
     * Builds RetrieveFormRequest without validation; the child order is prepopData, then
     * workflowData holding formID, encodedResponse, archiveURL, context and instanceID.
     */
    public Document createRetrieveFormRq(RetrieveFormRq objRetrieveFormRq) throws Exception {
    	Document xmlRetrieveFormRq = XmlCreator.createDocumentWithNS("RetrieveFormRequest",
    			                         "rfd",
                                         "urn:ihe:iti:rfd:2007");
    	Element elemRetrieveFormRq = xmlRetrieveFormRq.getDocumentElement();
    	// Add namespace declaration explicitly
		XmlCreator.addAttributeNS(elemRetrieveFormRq, 
				                  "http://www.w3.org/2000/xmlns/", "xmlns:rfd",
				                  "urn:ihe:iti:rfd:2007");
    	// prepopData is always emitted; when there is no data, that is marked with xsi:nil rather
    	// than by dropping the element.
    	Element elemPrepopData = XmlCreator.appendElementNS(elemRetrieveFormRq, "urn:ihe:iti:rfd:2007",
    						                                "rfd:prepopData");
    	if (objRetrieveFormRq.getPrepopData() != null) {
    		Document xmlPrepopData = XmlCreator.createDocument(objRetrieveFormRq.getPrepopData());
    		Node objPrepopContent = elemPrepopData.getOwnerDocument().importNode(xmlPrepopData.getDocumentElement(), true);
    		elemPrepopData.appendChild(objPrepopContent);
    	} else {
    		// Declare xsi namespace for the nil attribute
    		XmlCreator.addAttributeNS(elemPrepopData, 
    				                  "http://www.w3.org/2000/xmlns/", "xmlns:xsi",
    				                  "http://www.w3.org/2001/XMLSchema-instance");
    		// The attribute uses a plain prefixed name, so the xmlns:xsi declaration added just
    		// above on the same element is what binds the prefix when the output is read
    		// namespace-aware.
    		XmlCreator.addAttribute(elemPrepopData, "xsi:nil", "true");
    	}
    	Element elemWorkflowData = XmlCreator.appendElementNS(elemRetrieveFormRq, "urn:ihe:iti:rfd:2007",
                                                              "rfd:workflowData");
    	XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
    			                   "rfd:formID",
    			                   objRetrieveFormRq.getFormID());
    	// Boolean.toString yields exactly "true" or "false", which Boolean.parseBoolean on the
    	// reading side maps back to the same value.
    	XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
    			                   "rfd:encodedResponse",
    			                   Boolean.toString(objRetrieveFormRq.isEncodedResponse()));
    	XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
    			                   "rfd:archiveURL",
    			                   objRetrieveFormRq.getArchiverURL());
    	// context follows the same present-or-nil rule as prepopData, but it sits inside
    	// workflowData.
    	Element elemContext = XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
                                                         "rfd:context");
    	if (objRetrieveFormRq.getContext() != null) {
    		Document xmlContext = XmlCreator.createDocument(objRetrieveFormRq.getContext());
    		Node objContextContent = elemContext.getOwnerDocument().importNode(xmlContext.getDocumentElement(), true);
    		elemContext.appendChild(objContextContent);
    	} else {
    		// Declare xsi namespace for the nil attribute
    		XmlCreator.addAttributeNS(elemContext, 
    				                  "http://www.w3.org/2000/xmlns/", "xmlns:xsi",
				                      "http://www.w3.org/2001/XMLSchema-instance");
    		XmlCreator.addAttribute(elemContext, "xsi:nil", "true");
    	}
    	XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
    			                   "rfd:instanceID",
    			                   objRetrieveFormRq.getInstanceID());
    	return xmlRetrieveFormRq;
    }
    
    /**
     * Only the RetrieveFormRequest root is required; every other part may be missing and is then
     * left null or false.
     */
    public RetrieveFormRq createRetrieveFormRq(Element elemSoapBody) throws Exception {
    	RetrieveFormRq objRetrieveFormRq = new RetrieveFormRq();
    	Element elemRetrieveFormRq = XmlInspector.getSpecificElementByName(elemSoapBody, "RetrieveFormRequest", "urn:ihe:iti:rfd:2007");
    	if (elemRetrieveFormRq == null)
    		throw new Exception("Required element 'RetrieveFormRequest' is not available in soap body.");
    	Element elemPrepopData = XmlInspector.getSpecificElementByName(elemRetrieveFormRq, "prepopData", "urn:ihe:iti:rfd:2007");
    	// getData accepts a null element, so a missing prepopData and a nil one (no element child)
    	// both leave prepopData null, matching what the builder writes for null.
    	Node objPrepopContent = this.getData(elemPrepopData);
    	if (objPrepopContent != null) {
    		Document xmlPrepopData = XmlCreator.convertDocument((Element) objPrepopContent);
    		ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
    		new XmlSerializer().serialize(xmlPrepopData, objOutStream);
    		objRetrieveFormRq.setPrepopData(objOutStream.toByteArray());
    	}
    	Element elemWorkflowData = XmlInspector.getSpecificElementByName(elemRetrieveFormRq, "workflowData", "urn:ihe:iti:rfd:2007");
    	String strFormID = XmlInspector.getContentByElementNameNS(elemWorkflowData, "formID", "urn:ihe:iti:rfd:2007");
    	String strInstanceID = XmlInspector.getContentByElementNameNS(elemWorkflowData, "instanceID", "urn:ihe:iti:rfd:2007");
    	String strArchiverURL = XmlInspector.getContentByElementNameNS(elemWorkflowData, "archiveURL", "urn:ihe:iti:rfd:2007");
    	String strEncodedResponse = XmlInspector.getContentByElementNameNS(elemWorkflowData, "encodedResponse", "urn:ihe:iti:rfd:2007");
    	boolean bolEncodedResponse = false;
    	// Missing or empty text keeps false; otherwise parseBoolean accepts "true" in any case, so
    	// "TRUE" gives true while "1" or "yes" give false.
    	if (strEncodedResponse != null && !strEncodedResponse.equals("")) bolEncodedResponse = Boolean.parseBoolean(strEncodedResponse);
    	objRetrieveFormRq.setFormID(strFormID);
    	objRetrieveFormRq.setInstanceID(strInstanceID);
    	objRetrieveFormRq.setArchiverURL(strArchiverURL);
    	objRetrieveFormRq.setEncodedResponse(bolEncodedResponse);
    	Element elemContext = XmlInspector.getSpecificElementByName(elemWorkflowData, "context", "urn:ihe:iti:rfd:2007");
    	// The same null tolerance applies as for prepopData: a nil or missing context leaves
    	// context null.
    	Node objContextContent = this.getData(elemContext);
    	if (objContextContent != null) {
    		Document xmlContext = XmlCreator.convertDocument((Element) objContextContent);
    		ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
    		new XmlSerializer().serialize(xmlContext, objOutStream);
    		objRetrieveFormRq.setContext(objOutStream.toByteArray());
    	}
    	return objRetrieveFormRq;
    }
    
    /**
     * Returns the first child of element type, skipping text, comment and other node kinds; a null
     * parent or no element child gives null. For example, children [text "\n  ", comment, form
     * element] return the form element at index 2.
     */
    private Element getData(Element elemParent) throws Exception {
    	if (elemParent != null) {
	    	// The count is read once before the loop; the loop does not modify the child list, so
	    	// the count stays valid throughout.
	    	int intChildCount = elemParent.getChildNodes().getLength();
	    	NodeList objChildList = elemParent.getChildNodes();
	    	if (objChildList != null) {
		    	for (int intIndex = 0; intIndex < intChildCount; intIndex++) {
		    		Node objChildNode = objChildList.item(intIndex);
		    		if (objChildNode != null && objChildNode.getNodeType() == Node.ELEMENT_NODE) {
		    			return (Element) objChildNode;
		    		}
		    	}
	    	}
    	}
    	return null;
    }
    
    /**
     * Builds RetrieveFormResponse without validation; form is always present, followed by
     * contentType and then responseCode.
     */
    public Document createRetrieveFormRsp(RetrieveFormRsp objRetrieveFormRsp) throws Exception {
    	Document xmlRetrieveFormRsp = XmlCreator.createDocumentWithNS("RetrieveFormResponse",
                "rfd",
                "urn:ihe:iti:rfd:2007");
    	Element elemRetrieveFormRsp = xmlRetrieveFormRsp.getDocumentElement();
    	// Add namespace declaration explicitly
		XmlCreator.addAttributeNS(elemRetrieveFormRsp, 
				                  "http://www.w3.org/2000/xmlns/", "xmlns:rfd",
				                  "urn:ihe:iti:rfd:2007");
    	Element elemForm = XmlCreator.appendElementNS(elemRetrieveFormRsp, "urn:ihe:iti:rfd:2007",
    					                              "rfd:form");
	    // Uses the same precedence as createSubmitFormRsp: a non-empty URL first, otherwise the
	    // form bytes chosen by the B64 flag; with neither, form stays an empty element.
	    if (objRetrieveFormRsp.getURL() != null && !objRetrieveFormRsp.getURL().equals("")) {
	    	XmlCreator.appendElementNS(elemForm, "urn:ihe:iti:rfd:2007",
		                               "rfd:URL",
		                               objRetrieveFormRsp.getURL());
        } else if (objRetrieveFormRsp.getForm() != null) {
			if (objRetrieveFormRsp.isB64Encoded() == false) {
				Document xmlForm = XmlCreator.createDocument(objRetrieveFormRsp.getForm());
				Element elemStructured = XmlCreator.appendElementNS(elemForm, "urn:ihe:iti:rfd:2007",
						                                            "rfd:Structured");
				Node objFormContent = elemStructured.getOwnerDocument().importNode(xmlForm.getDocumentElement(), true);
				elemStructured.appendChild(objFormContent);
			} else {
				String strB64Content = Base64.getMimeEncoder().encodeToString(objRetrieveFormRsp.getForm());
				XmlCreator.appendElementNS(elemForm, "urn:ihe:iti:rfd:2007",
						                   "rfd:Unstructured",
						                   strB64Content);
			}
	    }
    	XmlCreator.appendElementNS(elemRetrieveFormRsp, "urn:ihe:iti:rfd:2007",
						               "rfd:contentType",
						               objRetrieveFormRsp.getContentType());
    	XmlCreator.appendElementNS(elemRetrieveFormRsp, "urn:ihe:iti:rfd:2007",
			                           "rfd:responseCode",
			                           objRetrieveFormRsp.getResponseCode());
    	return xmlRetrieveFormRsp;
    }
    
    /**
     * Requires only the RetrieveFormResponse element itself; responseCode and contentType may come
     * back null.
     */
    public RetrieveFormRsp createRetrieveFormRsp(Element elemSoapBody) throws Exception {
    	RetrieveFormRsp objRetrieveFormRsp = new RetrieveFormRsp();
    	Element elemRetrieveFormRsp = XmlInspector.getSpecificElementByName(elemSoapBody,
                "RetrieveFormResponse", "urn:ihe:iti:rfd:2007");
    	if (elemRetrieveFormRsp == null)
    		throw new Exception("Required element '" + "RetrieveFormResponse" + "' is not available in soap body.");
    	Element elemForm = XmlInspector.getSpecificElementByName(elemRetrieveFormRsp, "form", "urn:ihe:iti:rfd:2007");
    	if (elemForm != null) {
    		String strURL = XmlInspector.getContentByElementNameNS(elemForm, "URL", "urn:ihe:iti:rfd:2007");
    		if (strURL != null && !strURL.equals("")) {
    			objRetrieveFormRsp.setURL(strURL);
    		} else {
	    		// Structured and Unstructured are looked up starting from the response element
	    		// rather than from form; Structured again wins when both are found.
	    		Element elemStructured = XmlInspector.getSpecificElementByName(elemRetrieveFormRsp, "Structured", "urn:ihe:iti:rfd:2007");
	    		Element elemUnstructured = XmlInspector.getSpecificElementByName(elemRetrieveFormRsp, "Unstructured", "urn:ihe:iti:rfd:2007");
	        	if (elemStructured != null) {
	        		Node objFormContent = this.getData(elemStructured);
	        		if (objFormContent != null) {
	            		Document xmlForm = XmlCreator.convertDocument((Element) objFormContent);
	            		ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
	            		new XmlSerializer().serialize(xmlForm, objOutStream);
	            		objRetrieveFormRsp.setForm(objOutStream.toByteArray());
	        		}
	    		} else if (elemUnstructured != null) {
	    			byte[] byteForm = Base64.getMimeDecoder().decode(elemUnstructured.getTextContent());
	    			objRetrieveFormRsp.setForm(byteForm);
	    			objRetrieveFormRsp.setB64Encoded(true);
	    		}
    		}
    	}
    	// These two values are read whether or not a form element was present.
    	String strContentType = XmlInspector.getContentByElementNameNS(elemRetrieveFormRsp, "contentType", "urn:ihe:iti:rfd:2007");
    	String strResponseCode = XmlInspector.getContentByElementNameNS(elemRetrieveFormRsp, "responseCode", "urn:ihe:iti:rfd:2007");
    	objRetrieveFormRsp.setContentType(strContentType);
    	objRetrieveFormRsp.setResponseCode(strResponseCode);
    	return objRetrieveFormRsp;
    }
    
    /**
     * Writes a RetrieveFormRequest from a QueryFormRq using the same layout and nil handling as
     * createRetrieveFormRq, so equal field values produce the same element tree.
     */
    public Document createQueryFormRq(QueryFormRq objQueryFormRq) throws Exception {
    	Document xmlRetrieveFormRq = XmlCreator.createDocumentWithNS("RetrieveFormRequest",
    			                         "rfd",
                                         "urn:ihe:iti:rfd:2007");
    	Element elemRetrieveFormRq = xmlRetrieveFormRq.getDocumentElement();
    	// Add namespace declaration explicitly
		XmlCreator.addAttributeNS(elemRetrieveFormRq, 
				                  "http://www.w3.org/2000/xmlns/", "xmlns:rfd",
				                  "urn:ihe:iti:rfd:2007");
    	Element elemPrepopData = XmlCreator.appendElementNS(elemRetrieveFormRq, "urn:ihe:iti:rfd:2007",
    						                                "rfd:prepopData");
    	if (objQueryFormRq.getPrepopData() != null) {
    		Document xmlPrepopData = XmlCreator.createDocument(objQueryFormRq.getPrepopData());
    		Node objPrepopContent = elemPrepopData.getOwnerDocument().importNode(xmlPrepopData.getDocumentElement(), true);
    		elemPrepopData.appendChild(objPrepopContent);
    	} else {
    		// Declare xsi namespace for the nil attribute
    		XmlCreator.addAttributeNS(elemPrepopData, 
    				                  "http://www.w3.org/2000/xmlns/", "xmlns:xsi",
    				                  "http://www.w3.org/2001/XMLSchema-instance");
    		XmlCreator.addAttribute(elemPrepopData, "xsi:nil", "true");
    	}
    	Element elemWorkflowData = XmlCreator.appendElementNS(elemRetrieveFormRq, "urn:ihe:iti:rfd:2007",
                                                              "rfd:workflowData");
    	XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
    			                   "rfd:formID",
    			                   objQueryFormRq.getFormID());
    	XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
    			                   "rfd:encodedResponse",
    			                   Boolean.toString(objQueryFormRq.isEncodedResponse()));
    	XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
    			                   "rfd:archiveURL",
    			                   objQueryFormRq.getArchiverURL());
    	Element elemContext = XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
                                                         "rfd:context");
    	if (objQueryFormRq.getContext() != null) {
    		Document xmlContext = XmlCreator.createDocument(objQueryFormRq.getContext());
    		Node objContextContent = elemContext.getOwnerDocument().importNode(xmlContext.getDocumentElement(), true);
    		elemContext.appendChild(objContextContent);
    	} else {
    		// Declare xsi namespace for the nil attribute
    		XmlCreator.addAttributeNS(elemContext, 
    				                  "http://www.w3.org/2000/xmlns/", "xmlns:xsi",
				                      "http://www.w3.org/2001/XMLSchema-instance");
    		XmlCreator.addAttribute(elemContext, "xsi:nil", "true");
    	}
    	XmlCreator.appendElementNS(elemWorkflowData, "urn:ihe:iti:rfd:2007",
    			                   "rfd:instanceID",
    			                   objQueryFormRq.getInstanceID());
    	return xmlRetrieveFormRq;
    }
    
    /**
     * Creates a query form response from a 'RetrieveFormResponse' in the soap body.
     * Inline form content is stored in the session data store and its loader URL is returned.
     */
    public QueryFormRsp createQueryFormRsp(Transaction objTrans, EhrSessionBase objSession,
    		                               Element elemSoapBody, String strUniqueID,
    		                               String strFormID) throws Exception {
    	// The unique ID and form ID come from the caller, not from the XML, so they are set even
    	// when the response carries no form.
    	QueryFormRsp objQueryFormRsp = new QueryFormRsp();
    	objQueryFormRsp.setUniqueId(strUniqueID);
    	objQueryFormRsp.setFormID(strFormID);
    	Element elemRetrieveFormRsp = XmlInspector.getSpecificElementByName(elemSoapBody,
                                                                            "RetrieveFormResponse",
                                                                            "urn:ihe:iti:rfd:2007");
    	if (elemRetrieveFormRsp == null)
    		throw new Exception("Required element '" + "RetrieveFormResponse" + "' is not available in soap body.");
    	String strResponseCode = XmlInspector.getContentByElementNameNS(elemRetrieveFormRsp,
                                                                        "responseCode",
                                                                        "urn:ihe:iti:rfd:2007");
    	// Only the exact code "400" is rejected here; a null code or any other value, for example
    	// "500", goes on to form handling.
    	if (strResponseCode != null && strResponseCode.equals("400")) {
    		throw new Exception("The form is unknown, cannot retrieve it.");
    	}
    	Element elemForm = XmlInspector.getSpecificElementByName(elemRetrieveFormRsp,
                                                                 "form",
                                                                 "urn:ihe:iti:rfd:2007");
    	// If form is absent, the object is returned with no URL and no error.
    	if (elemForm != null) {
    		String strURL = XmlInspector.getContentByElementNameNS(elemForm, "URL", "urn:ihe:iti:rfd:2007");
    		// A URL supplied by the peer is passed through unchanged, and nothing is stored.
    		if (strURL != null && !strURL.equals("")) {
    			objQueryFormRsp.setURL(strURL);
    		} else {
	    		Element elemStructured = XmlInspector.getSpecificElementByName(elemForm,
                                                                               "Structured",
                                                                               "urn:ihe:iti:rfd:2007");
	    		Element elemUnstructured = XmlInspector.getSpecificElementByName(elemForm,
                                                                                 "Unstructured",
                                                                                 "urn:ihe:iti:rfd:2007");
	    		// Holds bytes from whichever of Structured or Unstructured applies; Structured is
	    		// checked first and yields re-serialized XML, while Unstructured yields the
	    		// decoded raw bytes.
	    		byte[] byteForm = null;
	        	if (elemStructured != null) {
	        		Node objFormContent = this.getData(elemStructured);
	        		if (objFormContent != null) {
	            		Document xmlForm = XmlCreator.convertDocument((Element) objFormContent);
	            		ByteArrayOutputStream objOutStream = new ByteArrayOutputStream();
	            		new XmlSerializer().serialize(xmlForm, objOutStream);
	    	    		byteForm = objOutStream.toByteArray();
	        		}
	    		} else if (elemUnstructured != null) {
	    			byteForm = Base64.getMimeDecoder().decode(elemUnstructured.getTextContent());
	    		}
	        	// With no usable bytes (neither element present, or a Structured element without
	        	// an element child), the call fails, so once form is present the caller gets
	        	// either a URL or an exception.
	        	if (byteForm != null) {
		        	// Store byte array in volume of session and create loader URI to send to the caller
	        		String strContentType = XmlInspector.getContentByElementNameNS(elemRetrieveFormRsp,
                                                                                   "contentType",
                                                                                   "urn:ihe:iti:rfd:2007");
		        	// The extension is derived from contentType and used only for the stored file
		        	// name and the loader URI; contentType is null if the element is missing.
		        	String strExtension = MimeType.getFileExtensionForMimeType(strContentType);
		        	objTrans.addInfo("createQueryFormRsp: Create loader URI for form with content type '" + strContentType + "' and extension '" + strExtension + "'.");
		        	// The plugin registered under "DataStorePlugin" is cast directly to
		        	// DataStorePluginAccess, so a plugin of another type raises ClassCastException
		        	// here.
		        	DataStorePluginAccess dataStore = (DataStorePluginAccess) objSession.getPluginAccess("DataStorePlugin");
		            SDSMemBehavior behav = new SDSMemBehavior(new int[]{2, 1});
		            // The stored name is the current time in milliseconds, a dot and the
		            // extension, so with extension pdf it takes the form <millis>.pdf; the raw
		            // bytes and content type are stored alongside it.
		            SDSServletExecStoreObjBase sdsStoreData = new SDSServletExecStoreObjBase(byteForm, strContentType, System.currentTimeMillis() + "." + strExtension);
		            // The data goes into the session area of the store; the last argument is
		            // passed as null.
		            SDSStoreRq storeRq = new SDSStoreRq(dataStore.getSessionArea(), sdsStoreData, behav, null);
		            SDSStoreRsp storeRsp = dataStore.storeData(storeRq, objTrans);
		            // The loader URI is built from the same session area and the stored object's
		            // extension, so it points back at what storeData has just saved; both steps
		            // are logged on the transaction.
		            strURL = storeRsp.createLoaderUri(dataStore.getSessionArea(), sdsStoreData.getFileExt());
		            objQueryFormRsp.setURL(strURL);
		            objTrans.addInfo("createQueryFormRsp: URL of form: " + strURL);
	        	} else {
	    			throw new Exception("Couldn't create a URL for requested form content.");
	    		}
    		}
    	}
    	return objQueryFormRsp;
    }
}

/*
 * Turns a submission set DOM and its documents into one SOAP request, with the form chosen by the
 * endpoint. isXdsB picks the XDS.b path, where the set is sent bare or wrapped with inline base64
 * documents, or the XDS.a path with SwA attachments. send then posts the message through
 * SoapClient, decides success from the RegistryResponse status, writes the audit and tells every
 * listener. Connection failures return null instead of throwing, and reach callers only through
 * the listeners.
 */
package com.lanbelor.xds.source.io;

import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.SoapMsgCreatorCallBack;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.io.SoapSecurityEndpoint;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xds.audit.XdsAudit;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.ssl.XdsSSLSocketSetup;
import com.melvitro.log.base.ParticipantObject;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.SOAPConstants;
import javax.xml.soap.SOAPMessage;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The XDS document source of one XdsSource device (its keystores set up HTTPS). request() sends a
 * SubmitObjectsRequest with its documents: to an XDS.b endpoint (SOAP 1.2 or with security
 * tokens) as ProvideAndRegisterDocumentSet-b (ITI-41) with the documents inline, or as
 * RegisterDocumentSet-b (ITI-42) without documents; to an XDS.a endpoint as SOAP 1.1 with the
 * documents attached (SwA). The listeners hear how it ended; the XDS.b submissions are audited.
 */
public class XdsSourceRequest extends SoapClient {
	public static final String XDS_B_NS = "urn:ihe:iti:xds-b:2007";
	public static final String RS_NS = "urn:oasis:names:tc:ebxml-regrep:xsd:rs:3.0";
	public static final String PROVIDE_AND_REGISTER_B = "urn:ihe:iti:2007:ProvideAndRegisterDocumentSet-b";
	public static final String REGISTER_B = "urn:ihe:iti:2007:RegisterDocumentSet-b";

	/**
	 * Selects the audit record that send writes; a null kind writes none, as on the XDS.a path.
	 */
	protected enum Audit { REGISTER, UPDATE, DELETE }

	private final XdsSource xdsSource;
	private final List<SoapResponseListener> listeners = new ArrayList<SoapResponseListener>();
	/**
	 * When set, it sees the request before sending and the response after.
	 */
	private SoapMsgCreatorCallBack callBack = null;

	public XdsSourceRequest(XdsSource source) throws Exception {
		super();
		if (source == null) {
			throw new Exception("Source cannot be null");
		}
		this.xdsSource = source;
		try {
			// A setup failure is only printed, so construction still succeeds.
			XdsSSLSocketSetup.getInstance().setupSSL(source);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public XdsSource getXdsSource() {
		return xdsSource;
	}

	/**
	 * Listeners are called in the order they were added; a listener added twice is told twice.
	 */
	public void addSoapResponseListener(SoapResponseListener listener) {
		listeners.add(listener);
	}

	public void setSoapMsgCreatorCallBack(SoapMsgCreatorCallBack call_back) {
		this.callBack = call_back;
	}

	public SOAPMessage request(XdsAuditParameter audit, Document submission_set, SourceDocumentItem[] items, SoapEndpoint endpoint) {
		return request(audit, submission_set, items, endpoint, null);
	}

	/**
	 * A home community ID, when given, becomes the home attribute of the submitted registry
	 * objects.
	 */
	public SOAPMessage request(XdsAuditParameter audit, Document submission_set, SourceDocumentItem[] items, SoapEndpoint endpoint, String home_community_id) {
		// Null or empty items give RegisterDocumentSet-b on XDS.b, and a message without
		// attachments on XDS.a.
		boolean has_items = items != null && items.length > 0;
		try {
			// Changes the caller's own document, on every ExtrinsicObject and RegistryPackage in
			// any namespace, so the attribute remains after the call.
			if (home_community_id != null) {
				for (String name : new String[] { "ExtrinsicObject", "RegistryPackage" }) {
					NodeList objects = submission_set.getElementsByTagNameNS("*", name);
					for (int i = 0; i < objects.getLength(); i++) {
						((Element) objects.item(i)).setAttribute("home", home_community_id);
					}
				}
			}
			// On XDS.a, the submission set is the body, and each document is an attachment whose
			// Content-ID is its entry UUID in angle brackets. No audit kind is passed, so nothing
			// is audited.
			if (!isXdsB(endpoint)) {
				SOAPMessage message = createSoap(new SoapParameter(endpoint, null, null, null, null, null), submission_set);
				for (int i = 0; has_items && i < items.length; i++) {
					AttachmentPart part = message.createAttachmentPart(new DataHandler(new FileDataSource(items[i].getDocument())));
					// Overrides the type that FileDataSource would guess from the file name.
					part.setMimeHeader("Content-Type", items[i].getMetadata().getMimeType().getMimeType());
					part.setContentId("<" + items[i].getMetadata().getUUID() + ">");
					message.addAttachmentPart(part);
				}
				message.saveChanges();
				return send(audit, message, endpoint, null, submission_set, items);
			}
			// On XDS.b without items, the submission set document is sent as the body as it is.
			Document body = submission_set;
			if (has_items) {
				DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
				factory.setNamespaceAware(true);
				body = factory.newDocumentBuilder().newDocument();
				Element pnr = body.createElementNS(XDS_B_NS, "xdsb:ProvideAndRegisterDocumentSetRequest");
				body.appendChild(pnr);
				// A deep copy, so the caller's document stays unchanged; the Document elements
				// follow it inside the wrapper.
				pnr.appendChild(body.importNode(submission_set.getDocumentElement(), true));
				for (SourceDocumentItem item : items) {
					Element document = body.createElementNS(XDS_B_NS, "xdsb:Document");
					document.setAttribute("id", item.getMetadata().getUUID());
					// The whole file is read into memory, and base64 grows it by a third: 3 MB of
					// file become 4 MB of text. A read failure ends as a connection error.
					document.setTextContent(Base64.getEncoder().encodeToString(Files.readAllBytes(item.getDocument().toPath())));
					pnr.appendChild(document);
				}
			}
			SOAPMessage message = createSoap(new SoapParameter(endpoint, has_items ? PROVIDE_AND_REGISTER_B : REGISTER_B, null, null, null, null), body);
			// Audited as REGISTER whether or not documents are included.
			return send(audit, message, endpoint, Audit.REGISTER, submission_set, items);
		} catch (Exception e) {
			// Any failure before sending, a missing file or a null endpoint included, reaches the
			// listeners as a connection error, and the method returns null.
			for (SoapResponseListener listener : listeners) {
				listener.onSoapConnectionError(e, submission_set, items);
			}
			return null;
		}
	}

	private static boolean isXdsB(SoapEndpoint endpoint) {
		// A null endpoint throws here, which request reports as a connection error.
		return endpoint instanceof SoapSecurityEndpoint || SOAPConstants.SOAP_1_2_PROTOCOL.equals(endpoint.getProtocol());
	}

	/**
	 * Sends the message, tells the listeners and writes the audit (none for a null kind). A
	 * RegistryResponse with status Success (ebRS 3.0, or the bare status of an XDS.a answer in
	 * ebRS 2.1) is a success; any other answer, a fault included, is an error response. When no answer comes the listeners hear of a connection error and null is
	 * returned.
	 */
	protected SOAPMessage send(XdsAuditParameter audit, SOAPMessage message, SoapEndpoint endpoint, Audit kind, Document submission_set, SourceDocumentItem[] items) {
		if (audit != null) {
			// Filled in before sending, so a failed connection is also audited with its
			// destination and participant. A participant that is already set is kept.
			audit.setDestination(endpoint.getEndpoint());
			if (audit.getParticipantObject() == null && submission_set != null) {
				audit.setParticipantObject(new ParticipantObject(submissionSetUniqueId(submission_set), null, null, null, null));
			}
		}
		SOAPMessage response;
		String text;
		try {
			if (callBack != null) {
				callBack.requestCreated(message);
			}
			long start = System.currentTimeMillis();
			// The measured duration spans only this call, not the building of the message or the
			// parsing of the answer.
			response = request(message, endpoint.getEndpoint());
			if (audit != null) {
				audit.setDuration(System.currentTimeMillis() - start);
			}
			if (callBack != null) {
				callBack.responseReceived(response);
			}
			// A failure reading the response text is also handled as a connection error, even
			// though an answer arrived.
			text = getResponseMessage(response);
		} catch (Exception e) {
			audit(kind, audit, false);
			for (SoapResponseListener listener : listeners) {
				listener.onSoapConnectionError(e, submission_set, items);
			}
			return null;
		}
		boolean success = false;
		try {
			// The first RegistryResponse in any namespace decides. With none, the status is empty
			// and counts as an error.
			NodeList status = response.getSOAPBody().getElementsByTagNameNS("*", "RegistryResponse");
			String value = status.getLength() > 0 ? ((Element) status.item(0)).getAttribute("status") : "";
			// 'Success' is the bare ebRS 2.1 value, and ':Success' is the end of the ebRS 3.0 urn.
			// A status ending in ':PartialSuccess' matches neither.
			success = value.equals("Success") || value.endsWith(":Success");
		} catch (Exception e) {
			success = false;
		}
		audit(kind, audit, success);
		for (SoapResponseListener listener : listeners) {
			if (success) {
				listener.onSoapSuccessResponse(text);
			} else {
				listener.onSoapErrorResponse(new Exception("no success response from " + endpoint.getEndpoint()), text);
			}
		}
		// Returned for error answers too, so callers can read them.
		return response;
	}

	private static void audit(Audit kind, XdsAuditParameter audit, boolean success) {
		if (kind == null || audit == null) {
			return;
		}
		// The audit calls receive the indicator code in its string form.
		String outcome = String.valueOf(success ? EventOutcomeIndicatorCodes.NOMINAL_SUCCESS : EventOutcomeIndicatorCodes.SERIOUS_FAILURE);
		if (kind == Audit.REGISTER) {
			XdsAudit.logRegisterDocumentSetB(audit, outcome);
		} else if (kind == Audit.UPDATE) {
			XdsAudit.logUpdateDocumentSet(audit, outcome);
		} else {
			XdsAudit.logDeleteDocumentSet(audit, outcome);
		}
	}

	private static String submissionSetUniqueId(Document submission_set) {
		// The value comes from the first ExternalIdentifier, in any namespace, whose
		// identificationScheme equals the constant. With none, null becomes the participant id.
		NodeList ids = submission_set.getElementsByTagNameNS("*", "ExternalIdentifier");
		for (int i = 0; i < ids.getLength(); i++) {
			Element id = (Element) ids.item(i);
			if ("urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8".equals(id.getAttribute("identificationScheme"))) {
				return id.getAttribute("value");
			}
		}
		return null;
	}
}

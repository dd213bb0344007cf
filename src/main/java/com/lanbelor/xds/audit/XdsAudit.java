/*
 * Builds an IHE/DICOM audit record for each XDS transaction from the fields of an
 * XdsAuditParameter, then sends it through one of two paths. Most public log methods read the
 * destination endpoint, patient ID, participant object, user and an optional SAML assertion. They
 * fill a library builder, turn the result into a DOM Element and pass it to makeAudit(Element, …),
 * which sends through the AuditTrail singleton. The delete-document-set and XUA methods build an
 * AuditMessage2 instead, and only that path reads the static host and port set by setHost and
 * setPort. A null parameter makes a log method return without sending, and the catch blocks print
 * other failures instead of throwing them, except in the deprecated ITI-15 method.
 */
package com.lanbelor.xds.audit;

import com.lanbelor.audit.client.AuditTrail;
import com.lanbelor.audit.client.AuditTrailException;
import com.lanbelor.audit.client.configuration.AuditRepositoryClientConfiguration;
import com.lanbelor.audit.dicomsupp95.DataExportAudit;
import com.lanbelor.audit.dicomsupp95.DataImportAudit;
import com.lanbelor.audit.dicomsupp95.MediaTypes;
import com.lanbelor.audit.dicomsupp95.SecurityAlert;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerMultiPatientQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentConsumerRetrieveAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentRegistryAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentSourceAudit;
import com.lanbelor.audit.dicomsupp95.xds.DocumentSourceAuditXDSMetadataUpdate;
import com.lanbelor.audit.dicomsupp95.xds.InitiatingGateway_CrossGatewayQueryAudit;
import com.lanbelor.audit.dicomsupp95.xds.InitiatingGateway_CrossGatewayRetrieveAudit;
import com.lanbelor.audit.transition.EventOutcomeIndicatorCodes;
import com.lanbelor.saml.SAML2Utils;
import com.lanbelor.saml.signer.GeneralSAMLException;
import com.melvitro.log.audittrail2.DeleteDocumentSet_Send;
import com.melvitro.log.audittrail2.XUserAssertion;
import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.CodedEntry;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditSourceType;
import com.melvitro.log.tables.ParticipantObjectIDType;

import java.io.IOException;
import java.net.Inet6Address;
import java.net.UnknownHostException;
import java.util.LinkedList;

import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Subject;
import org.w3c.dom.Element;

/**
 * All members are static, so the host and port fields are shared by every caller in the JVM.
 */
public class XdsAudit {

	/**
	 * Null means the AuditMessage2 sender uses its own default destination. The Element path never
	 * reads this field.
	 */
	private static String host = null;
	/**
	 * -1 works together with a null host: only when both keep their defaults does
	 * makeAudit(AuditMessage2, …) call the one-argument send.
	 */
	private static int port = -1;

	/**
	 * Affects only logDeleteDocumentSet and logXuaAssertion, the two methods that go through
	 * makeAudit(AuditMessage2, …).
	 */
	public static void setHost(String audit_host) {
		XdsAudit.host = audit_host;
	}

	public static String getHost() {
		return XdsAudit.host;
	}

	/**
	 * Like setHost, this takes effect on the next AuditMessage2 send. Setting it alone is enough
	 * to switch to the explicit host-and-port send.
	 */
	public static void setPort(int audit_port) {
		XdsAudit.port = audit_port;
	}

	public static int getPort() {
		return XdsAudit.port;
	}

	/**
	 * Throws for every input, and the exception is not caught here, so callers must not route
	 * ITI-15 events to this method.
	 */
	@Deprecated
	public static void logRegisterDocumentSetA(XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
		throw new IllegalArgumentException("ITI-15 is not supported anymore");
	}
	
	/**
	 * Passes the provide-and-register transaction code and false to the shared document-source
	 * builder below.
	 */
	public static void logRegisterDocumentSetB(XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
		logRegisterDocumentSet(audit_parameter, eventOutcomeIndicator,
				ParticipantObjectIDType.IHE_TRANSACTION_PROVIDE_AND_REGISTER_DOCUMENT_SET_B, false);
	}
	
	/**
	 * Builds a document-source audit. The destination participant comes from the endpoint URL, and
	 * the source participant carries the device name, the current thread ID and the local IP
	 * address. The trailing "2" is the same code createNetworkParticipant gives to dotted hosts.
	 */
	private static void logRegisterDocumentSet(XdsAuditParameter auditParameter, String eventOutcomeIndicator,CodedEntry code,boolean xdsA) {
		if (auditParameter == null) {
			return;
		}

		try {
			// The list always holds exactly one entry, which is null when the parameter has no
			// patient ID.
			LinkedList<String> patientList = new LinkedList();
			patientList.add(auditParameter.getPatientID());
			// Only the participant object's ID goes into the submission set, and its other four
			// fields are left null.
			ParticipantObject submissionSet = new ParticipantObject(auditParameter.getParticipantObject().getId(), null,null,null,null);
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
			
			// Only the first assertion element is converted. A null or empty array leaves the
			// assertion null, and getHumanRequestor then falls back to the user's own name.
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
				
			// Integer.valueOf throws NumberFormatException for a non-numeric outcome string. The
			// catch below swallows it, so no audit is sent in that case.
			DocumentSourceAudit.Builder auditDicom = new DocumentSourceAudit.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					createNetworkParticipant(auditParameter.getDestination()).toNewActiveParticipant(), new ActiveParticipant(auditParameter.getDeviceName(),null, getThreadID(),getIPAddress(), "2").toNewActiveParticipant())
							.setAuditSourceID(
									"DOC_SOURCE")
							.setHumanRequestor(
									getHumanRequestor(auditParameter.getUser(), assertion))
							.setAuditSourceType("1")
							.setSourceIdCode(
									"1")
					.setPatients(patientList)
					.setSubmissionSet(submissionSet.toNewParticipantObject());
			// Purpose of use is applied only when exactly three strings are supplied. Arrays of
			// any other length are ignored rather than partly applied.
			if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				auditDicom.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
			if (assertion!=null){
				// By the DOM contract, getAttribute returns an empty string for a missing
				// attribute, so a role element without codeSystem still sets a role with that part
				// empty.
				Element role=SAML2Utils.getRoleAsElement(assertion);
				if (role!=null)
					auditDicom.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
			}
		
			DocumentSourceAudit auditBuilt = auditDicom.build();
			Element el = auditBuilt.getXML();
			
			// makeAudit rethrows send failures as IllegalStateException, which the catch below
			// also swallows.
			makeAudit(el,auditParameter.getDeviceName());
		} catch (Exception e) {
			// The method returns normally on every failure, so callers get no signal that the
			// audit was lost.
			e.printStackTrace();
		}
		
	}
	
	
	/**
	 * Same flow as logRegisterDocumentSet, but it uses the metadata-update builder. The submission
	 * set again carries only the participant object's ID.
	 */
	public static void logUpdateDocumentSet(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {
		if (auditParameter == null) {
			return;
		}

		try {
			ParticipantObject submissionSet = new ParticipantObject(auditParameter.getParticipantObject().getId(), null,null,null,null);
			
			LinkedList<String> patients= new LinkedList();
			patients.add(auditParameter.getPatientID());
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
									
			DocumentSourceAuditXDSMetadataUpdate.Builder auditDicom = new DocumentSourceAuditXDSMetadataUpdate.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					createNetworkParticipant(auditParameter.getDestination()).toNewActiveParticipant(), new ActiveParticipant(auditParameter.getDeviceName(),null, getThreadID(),getIPAddress(), "2").toNewActiveParticipant()).setHumanRequestor(
							getHumanRequestor(auditParameter.getUser(), assertion)).setAuditSourceType("1")
					.setSourceIdCode("1")
					.setAuditSourceID("DOC_SOURCE")
					.setPatients(patients)
					.setSubmissionSet(submissionSet.toNewParticipantObject());
			
			if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				auditDicom.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
			if (assertion!=null){
				Element role=SAML2Utils.getRoleAsElement(assertion);
				if (role!=null)
					auditDicom.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
			}
		
			DocumentSourceAuditXDSMetadataUpdate auditBuilt =  auditDicom.build();
			Element el = auditBuilt.getXML();
		
			
			makeAudit(el,auditParameter.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the AuditMessage2 form. The outcome string is passed as is, without the integer parse
	 * the builder methods do.
	 */
	public static void logDeleteDocumentSet(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			// The source is the anonymous addressing URI with thread ID and local IP. The
			// transaction ID and its duration are recorded as an extra participant object.
			AuditMessage2 audit = new DeleteDocumentSet_Send(eventOutcomeIndicator, auditParameter.getDeviceName(),
					"Acme Medical Ltd", AuditSourceType.IHE_DOCUMENT_SOURCE,
					new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(),
							getIPAddress(), "2"), createNetworkParticipant(auditParameter.getDestination()),
					auditParameter.getUser(),
					new ParticipantObject(auditParameter.getPatientID(), null, null, null, null),
					auditParameter.getParticipantObjectXdsDocuments(), null,
					new ParticipantObject(auditParameter.getTransactionID(), "Transaction ID", null, "DURATION",
							auditParameter.getDuration()));

			// The static type AuditMessage2 selects the host/port-aware overload, whose
			// AuditTrailException is caught below.
			makeAudit(audit,auditParameter.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Records a stored query sent by a document consumer. The query ID, query detail and home
	 * community detail come from the parameter's participant object.
	 */
	public static void logStoredQuery(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			// A null participant object throws NullPointerException here, which ends in the catch
			// block with nothing sent.
			ParticipantObject query = new ParticipantObject(auditParameter.getParticipantObject().getId(),
					"Stored Query ID", "Query", "QueryEncoding",
					auditParameter.getParticipantObject().getDetailValue(),
					"urn:ihe:iti:xca:2010:homeCommunityId", auditParameter.getParticipantObject().getDetailValue2());
			
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
			
			// The two fixed query IDs go to the multi-patient builder, which gets no patient list.
			// Any other ID takes the single-patient branch below.
			if(auditParameter.getParticipantObject().getId().equals("urn:uuid:3d1bdb10-39a2-11de-89c2-2f44d94eaa9f") || 
					auditParameter.getParticipantObject().getId().equals("urn:uuid:50d3f5ac-39a2-11de-a1ca-b366239e58df")){
				// multipatient query
				DocumentConsumerMultiPatientQueryAudit.Builder audit= new DocumentConsumerMultiPatientQueryAudit.Builder(
						Integer.valueOf(eventOutcomeIndicator),
						createNetworkParticipant(auditParameter.getDestination()).toNewActiveParticipant(), new ActiveParticipant(auditParameter.getDeviceName(),null, getThreadID(), getIPAddress(), "2").toNewActiveParticipant())
								.setAuditSourceID("DOC_CONSUMER")
								.setHumanRequestor(getHumanRequestor(auditParameter.getUser(), assertion)).setAuditSourceType("1")
								.setSourceIdCode("1")
								.setQuery(query.toNewParticipantObject()); 
				if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
					String [] p=auditParameter.getPurposeOfUse();
					audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
				}
				if (assertion!=null){
					Element role=SAML2Utils.getRoleAsElement(assertion);
					if (role!=null)
						audit.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
				}
				DocumentConsumerMultiPatientQueryAudit auditBuilt = audit.build();	
				Element el = auditBuilt.getXML();
			
				makeAudit(el,auditParameter.getDeviceName());
				
			}else{
				// Single-patient queries list the one patient ID, even when it is null.
				LinkedList<String> patientList = new LinkedList();
				patientList.add(auditParameter.getPatientID());
	
				DocumentConsumerQueryAudit.Builder audit = new DocumentConsumerQueryAudit.Builder(
						Integer.valueOf(eventOutcomeIndicator),
						createNetworkParticipant(auditParameter.getDestination()).toNewActiveParticipant(), new ActiveParticipant(auditParameter.getDeviceName(),null, getThreadID(), getIPAddress(), "2").toNewActiveParticipant())
								.setAuditSourceID(
										"DOC_CONSUMER")
								.setHumanRequestor(
										getHumanRequestor(auditParameter.getUser(), assertion))
								.setAuditSourceType("1")
								.setPatients(patientList)
								.setSourceIdCode("1")
						.setQuery(query.toNewParticipantObject()); 
				if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
					String [] p=auditParameter.getPurposeOfUse();
					audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
						}
				if (assertion!=null){
					Element role=SAML2Utils.getRoleAsElement(assertion);
					if (role!=null)
						audit.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
				}
				DocumentConsumerQueryAudit auditBuilt = audit.build();
				Element el = auditBuilt.getXML();
				
				makeAudit(el,auditParameter.getDeviceName());
			
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the element's owning document, not just the element, to the destination set in the
	 * repository client configuration. Neither the host nor the port field is consulted here.
	 */
	private static void makeAudit(Element el, String deviceName){
		AuditTrail at=AuditTrail.getInstance();
		try {
			System.out.println("ALICE AND BOB SENDING THE AUDIT");
			at.send(el.getOwnerDocument(), AuditRepositoryClientConfiguration.getInstance());
			
		} catch (IOException  e) {
			// Checked send failures become unchecked so they reach the calling method's catch-all
			// block.
			throw new IllegalStateException(e);
		}catch (AuditTrailException e) {
			throw new IllegalStateException(e);
		}
		
	}
	

	/**
	 * Registry-side record of a received stored query. The caller supplies the source participant
	 * and its query object, and no assertion or human requestor is added.
	 */
	public static void logStoredQueryReceive(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			ActiveParticipant destinationParticipant = createNetworkParticipant(auditParameter.getDestination());
			destinationParticipant.setAlternativeId(getThreadID());
			// A null source participant makes toNewActiveParticipant below throw, and the catch
			// prints it.
			ActiveParticipant sourceParticipant = auditParameter.getSourceParticipant();
			
			DocumentRegistryAudit.Builder audit = new DocumentRegistryAudit.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					destinationParticipant
							.toNewActiveParticipant(), sourceParticipant.toNewActiveParticipant())
							.setAuditSourceID(
									"DOC_REGISTRY")
							.setAuditSourceType("1")
							.setSourceIdCode("1")
					.setQuery(auditParameter.getParticipantObject().toNewParticipantObject());
			// Unlike the sending methods, the patient list is set here only when a patient ID
			// exists.
			if(auditParameter.getPatientID()!=null){
				LinkedList<String> patientList = new LinkedList();
				patientList.add(auditParameter.getPatientID());
				audit.setPatients(patientList);
			}
			if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
					
			DocumentRegistryAudit auditBuilt = audit.build();
			Element el = auditBuilt.getXML();
		
			makeAudit(el,auditParameter.getDeviceName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initiating-gateway record of an outgoing cross-gateway query. The caller-supplied source
	 * participant is tagged with the current thread ID before conversion.
	 */
	public static void logCrossGatewayQuery(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			// The participant object is converted as it is, not rebuilt as in logStoredQuery.
			com.lanbelor.audit.ParticipantObject query = auditParameter.getParticipantObject()
					.toNewParticipantObject();
			LinkedList<String> patientList = new LinkedList();
			patientList.add(auditParameter.getPatientID());
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
			ActiveParticipant source=auditParameter.getSourceParticipant();
			source.setAlternativeId(getThreadID());
			ActiveParticipant destination=createNetworkParticipant(auditParameter.getDestination());
						InitiatingGateway_CrossGatewayQueryAudit.Builder audit = new InitiatingGateway_CrossGatewayQueryAudit.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					destination.toNewActiveParticipant(), source.toNewActiveParticipant())
							.setAuditSourceID("DOC_CONSUMER")
							.setHumanRequestor(getHumanRequestor(auditParameter.getUser(), assertion))
							.setAuditSourceType("1")
							.setSourceIdCode("1")
					.setQuery(query).setPatients(patientList);
			
			if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
			if (assertion!=null){
				Element role=SAML2Utils.getRoleAsElement(assertion);
				if (role!=null)
					audit.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
			}
			InitiatingGateway_CrossGatewayQueryAudit auditBuilt = audit.build();
			Element el = auditBuilt.getXML();
		
			makeAudit(el,auditParameter.getDeviceName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receiving-side counterpart of logCrossGatewayQuery. It uses the same builder, but with a
	 * registry source ID, and the thread ID goes on the destination instead of the source.
	 */
	public static void logCrossGatewayQueryReceive(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			com.lanbelor.audit.ParticipantObject query = auditParameter.getParticipantObject()
					.toNewParticipantObject();
			LinkedList<String> patientList = new LinkedList();
			patientList.add(auditParameter.getPatientID());
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
						
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
			ActiveParticipant source=auditParameter.getSourceParticipant();
			ActiveParticipant destination=createNetworkParticipant(auditParameter.getDestination());
			destination.setAlternativeId(getThreadID());
						InitiatingGateway_CrossGatewayQueryAudit.Builder audit = new InitiatingGateway_CrossGatewayQueryAudit.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					destination.toNewActiveParticipant(), source.toNewActiveParticipant())
							.setAuditSourceID("DOC_REGISTRY")
							.setHumanRequestor(getHumanRequestor(auditParameter.getUser(), assertion))
							.setAuditSourceType("1")
							.setSourceIdCode("1")
							.setQuery(query).setPatients(patientList);
			
			if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
			if (assertion!=null){
				Element role=SAML2Utils.getRoleAsElement(assertion);
				if (role!=null)
					audit.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
			}
			InitiatingGateway_CrossGatewayQueryAudit auditBuilt = audit.build();
			Element el = auditBuilt.getXML();
		
			makeAudit(el,auditParameter.getDeviceName());
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Consumer record of a document retrieve. The single document is the parameter's participant
	 * object, and the source is the anonymous addressing URI carrying the thread ID.
	 */
	public static void logRetrieveDocument(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			LinkedList<com.lanbelor.audit.ParticipantObject> documents = new LinkedList();
			
			documents.add(auditParameter.getParticipantObject().toNewParticipantObject());
			ActiveParticipant source=new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(),
					getIPAddress(), "2");
			ActiveParticipant destination=createNetworkParticipant(auditParameter.getDestination());
		

			
			LinkedList<String> patientList = new LinkedList();
			patientList.add(auditParameter.getPatientID());
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
			
			DocumentConsumerRetrieveAudit.Builder audit = new DocumentConsumerRetrieveAudit.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					destination.toNewActiveParticipant(), source.toNewActiveParticipant())
							.setAuditSourceID(
									"DOC_CONSUMER")
							.setAuditSourceType("1")
							.setHumanRequestor(
									getHumanRequestor(auditParameter.getUser(), assertion))
							.setSourceIdCode("1")
					.setDocuments(documents).setPatients(patientList);
			
			if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
			if (assertion!=null){
				Element role=SAML2Utils.getRoleAsElement(assertion);
				if (role!=null)
					audit.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
			}
		
			DocumentConsumerRetrieveAudit auditBuilt =audit.build();
			Element el = auditBuilt.getXML();
			
			
			makeAudit(el,auditParameter.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Repository-side counterpart of logRetrieveDocument. The anonymous source has no alternative
	 * ID, and the thread ID is placed on the destination.
	 */
	public static void logRetrieveDocumentReceive(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			LinkedList<com.lanbelor.audit.ParticipantObject> documents = new LinkedList();
			
			documents.add(auditParameter.getParticipantObject().toNewParticipantObject());

			ActiveParticipant source=new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, null,
					getIPAddress(), "2");
			ActiveParticipant destination=createNetworkParticipant(auditParameter.getDestination());
			destination.setAlternativeId(getThreadID());
			LinkedList<String> patientList = new LinkedList();
			patientList.add(auditParameter.getPatientID());
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
			DocumentConsumerRetrieveAudit.Builder audit = new DocumentConsumerRetrieveAudit.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					destination.toNewActiveParticipant(), source.toNewActiveParticipant())
							.setAuditSourceID(
									"DOC_REPOSITORY")
							.setAuditSourceType("1")
							.setHumanRequestor(			
									getHumanRequestor(auditParameter.getUser(),assertion))
							.setSourceIdCode("1")
					.setDocuments(documents).setPatients(patientList);
			if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
			if (assertion!=null){
				Element role=SAML2Utils.getRoleAsElement(assertion);
				if (role!=null)
					audit.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
			}
			DocumentConsumerRetrieveAudit auditBuilt =
								audit.build();
			Element el = auditBuilt.getXML();
			
			
			
			makeAudit(el,auditParameter.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initiating-gateway record of an outgoing cross-gateway retrieve, built like
	 * logRetrieveDocument but with the cross-gateway retrieve builder.
	 */
	public static void logCrossGatewayRetrieveSend(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			
			ActiveParticipant source=new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, getThreadID(),
					getIPAddress(), "2");
			ActiveParticipant destination=createNetworkParticipant(auditParameter.getDestination());
			
			LinkedList<String> patientList = new LinkedList();
			patientList.add(auditParameter.getPatientID());
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
			
			LinkedList<com.lanbelor.audit.ParticipantObject> documents = new LinkedList();
			
			documents.add(auditParameter.getParticipantObject().toNewParticipantObject());
			InitiatingGateway_CrossGatewayRetrieveAudit.Builder audit = new InitiatingGateway_CrossGatewayRetrieveAudit.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					destination.toNewActiveParticipant(), source.toNewActiveParticipant())
							.setAuditSourceID(
									"DOC_CONSUMER")
							.setHumanRequestor(getHumanRequestor(auditParameter.getUser(),assertion))
							.setAuditSourceType("1")
							.setSourceIdCode("1")
					.setDocuments(documents)
					.setPatients(patientList);
			if(auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
			if (assertion!=null){
				Element role=SAML2Utils.getRoleAsElement(assertion);
				if (role!=null)
					audit.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
			}
			InitiatingGateway_CrossGatewayRetrieveAudit auditBuilt = audit.build();
			Element el = auditBuilt.getXML();
			
			
			makeAudit(el,auditParameter.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Receiving side of a cross-gateway retrieve. It has the same shape as
	 * logRetrieveDocumentReceive, with the repository source ID.
	 */
	public static void logCrossGatewayRetrieveReceive(XdsAuditParameter auditParameter, String eventOutcomeIndicator) {

		if (auditParameter == null) {
			return;
		}

		try {
			
			ActiveParticipant source=new ActiveParticipant("http://www.w3.org/2005/08/addressing/anonymous", null, null, getIPAddress()
					, "2");
			ActiveParticipant destination=createNetworkParticipant(auditParameter.getDestination());
			destination.setAlternativeId(getThreadID());
				
				
			LinkedList<String> patientList = new LinkedList();
			patientList.add(auditParameter.getPatientID());
			Element [] assertionAsElement=auditParameter.getAssertion();
			Assertion assertion=null;
			if (assertionAsElement!=null && assertionAsElement.length!=0)
				assertion=(Assertion)SAML2Utils.fromElement(assertionAsElement[0]);
			
			LinkedList<com.lanbelor.audit.ParticipantObject> documents = new LinkedList();
			
			documents.add(auditParameter.getParticipantObject().toNewParticipantObject());
			
			
			
			InitiatingGateway_CrossGatewayRetrieveAudit.Builder audit =
			
			new InitiatingGateway_CrossGatewayRetrieveAudit.Builder(
					Integer.valueOf(eventOutcomeIndicator),
					destination.toNewActiveParticipant(), source.toNewActiveParticipant())
							.setAuditSourceID(
									"DOC_REPOSITORY")
							.setHumanRequestor(getHumanRequestor(auditParameter.getUser(),assertion))
							.setAuditSourceType("1")
							.setSourceIdCode("1")
					.setDocuments(documents).setPatients(patientList);
			if (auditParameter.getPurposeOfUse()!=null && auditParameter.getPurposeOfUse().length==3){
				String [] p=auditParameter.getPurposeOfUse();
				audit.setXuaPurposeOfUse(p[0],p[1],p[2]);
			}
			if (assertion!=null){
				Element role=SAML2Utils.getRoleAsElement(assertion);
				if (role!=null)
					audit.setXuaRole(role.getAttribute("code"),role.getAttribute("codeSystem"),role.getAttribute("displayName"));
			}
			InitiatingGateway_CrossGatewayRetrieveAudit auditBuilt=audit.build();
			Element el = auditBuilt.getXML();
			

			
			makeAudit(el,auditParameter.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Data-export record with no destination participant. The participant object's ID is recorded
	 * as the study instance UID, and the destination media is fixed.
	 */
	public static void logDocumentExport(XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
			if(audit_parameter == null)
				return;
			
			try {
				
				LinkedList<String> patients = new LinkedList<String>();
				patients.add(audit_parameter.getPatientID());
				
				LinkedList<String> studies = new LinkedList<String>();
				studies.add(audit_parameter.getParticipantObject().getId());
				
				
				// The source ID is the identifier plus "@" and the local host name, from
				// getParticipantID.
				DataExportAudit audit = new DataExportAudit.Builder(
						Integer.valueOf(eventOutcomeIndicator), 
						null, 
						new ActiveParticipant(getParticipantID("Acme XDS Export"), null, null, getIPAddress(), "2").toNewActiveParticipant())
				.setAuditSourceID("DOC_EXPORT")
				.setHumanRequestor(audit_parameter.getUser().toNewActiveParticipant())
				.setAuditSourceType("1")
				.setDestinationMedia(MediaTypes.USB)
				.setStudyInstanceUID(studies)
				.setPatients(patients)
				.setSourceIdCode("1")
				.build();
				
				makeAudit(audit.getXML(),audit_parameter.getDeviceName());
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/**
	 * Data-import record. The destination endpoint string becomes the single entry of the
	 * destination list. No human requestor is set, and the media is fixed.
	 */
	public static void logDocumentImport(XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
			if(audit_parameter == null)
				return;
			
			try {
				
				LinkedList<String> multipleDestinations = new LinkedList<String>();
				multipleDestinations.add(audit_parameter.getDestination());
				LinkedList<String> patients = new LinkedList<String>();
				patients.add(audit_parameter.getPatientID());
				
				DataImportAudit audit = new DataImportAudit.Builder(
						Integer.valueOf(eventOutcomeIndicator),
						multipleDestinations, 
						new ActiveParticipant(getParticipantID("Acme XDS Import"), null, null, getIPAddress(), "2").toNewActiveParticipant())
				.setAuditSourceID("DOC_IMPORT")
				.setAuditSourceType("1")
				.setDestinationMedia(MediaTypes.COMPACT_FLASH)
				.setPatients(patients)
				.setSourceIdCode("1")
				.build();
				
				
				makeAudit(audit.getXML(),audit_parameter.getDeviceName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	
	
	/**
	 * XUA assertion record in AuditMessage2 form. It adds the user's organization and the
	 * transaction ID with its duration, and is sent through the host/port-aware overload.
	 */
	public static void logXuaAssertion(XdsAuditParameter audit_parameter, String eventOutcomeIndicator) {
		if (audit_parameter == null) {
			return;
		}
			
		try {
			AuditMessage2 audit =
					new XUserAssertion(eventOutcomeIndicator,audit_parameter.getDeviceName(),
									   "Acme Medical Ltd",
									   AuditSourceType.IHE_X_SERVICE_USER,
									   audit_parameter.getUser(),
									   audit_parameter.getOrganization(),
									   createNetworkParticipant(audit_parameter.getDestination()),
									   ParticipantObjectIDType.IHE_TRANSACTION_PROVIDE_X_USER_ASSERTION,
									   new ParticipantObject(audit_parameter.getTransactionID(), "Transaction ID", 
											   				 null, "DURATION", audit_parameter.getDuration()));
			
			makeAudit(audit,audit_parameter.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Reads only the device name from the parameter. The outcome, alert type, subject text and
	 * source ID are all fixed.
	 */
	public static void logSSLFailure(XdsAuditParameter audit_parameter) {
		if (audit_parameter == null) {
			return;
		}
		
		try {
			// getHostName may throw UnknownHostException here, and the catch below prints it
			// without sending the alert.
			SecurityAlert sa=new SecurityAlert.
					Builder(EventOutcomeIndicatorCodes.MINOR_FAILURE,
					SecurityAlert.NODE_AUTHENTICATION,
					new ActiveParticipant(getIPAddress(),getHostName(),null).toNewActiveParticipant()).
					setAlertSubject(new ParticipantObject(null, null, null, null, "Node Authentication failure, ITI-19".getBytes()).toNewParticipantObject())
					.setAuditSourceID("SN").build();
			
			
			
			makeAudit(sa.getXML(),audit_parameter.getDeviceName());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Appends "@" and the local host name. For example, identifier "exp" on a host named node1
	 * gives "exp@node1". If the name cannot be resolved, the identifier is returned alone.
	 */
	private static String getParticipantID(String identifier) {
		try {
			return (identifier + "@" + getHostName());
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return identifier;
		}
	}
	
	/**
	 * getLocalHost is InetAddress's static method reached through the subclass name, so the
	 * address family is whatever the local host resolves to, not necessarily IPv6.
	 */
	private static String getHostName() throws UnknownHostException {
        return Inet6Address.getLocalHost().getHostName();
    }
	/**
	 * Returns null when the local host cannot be resolved, and participants then carry a null
	 * network access point.
	 */
	private static String getIPAddress(){
		try {
			return Inet6Address.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			
			e.printStackTrace();
			return null;
		}
	}
	/**
	 * The current thread ID as a decimal string, used as the participants' alternative ID.
	 */
	public static String getThreadID(){
		return Thread.currentThread().getId()+"";
	}

	/**
	 * Derives the network access point from an endpoint URL. String.replace removes every
	 * occurrence of each scheme. The host ends at the first ':', otherwise at the first '/',
	 * otherwise it is the whole string. With the scheme removed, hostA:8080/svc gives hostA with
	 * type "1", and node.lan/svc gives node.lan with type "2". A null endpoint throws
	 * NullPointerException.
	 */
	public static ActiveParticipant createNetworkParticipant(String endpoint) {
		//TODO doesn't support IPV6
		String host = endpoint.replace("http://", "");
		host = host.replace("https://", "");
		// portion to search for on is either the first instance of a : or of a / 
		if (host.indexOf(":") == -1) {
			if (host.indexOf("/") != -1)
				host = host.substring(0, host.indexOf("/"));			
		} else {
			host = host.substring(0, host.indexOf(":"));
		}
		

		boolean is_ip = false;
		// a dot in the host part is taken as an IP address
		if (host.contains("."))
			is_ip = true;
		
		// The full, unstripped endpoint string stays as the participant ID, and only the access
		// point ID holds the extracted host.
		ActiveParticipant end = new ActiveParticipant(endpoint, null);
		end.setNetworkAccessPointId((host));
		end.setNetworkAccessPointType((is_ip ? "2" : "1"));
		// Callers that later call setAlternativeId on this participant overwrite this value.
		end.setAlternativeId(getThreadID());
		return end;
	}
	/**
	 * With no assertion, the requestor is the user's ID and name, or null when there is no user.
	 * With an assertion, the name always comes from getUserNameForAudit, and the ID comes from the
	 * user or is null.
	 */
	private static com.lanbelor.audit.ActiveParticipant getHumanRequestor(ActiveParticipant user,
			Assertion assertion) throws GeneralSAMLException {
		if (assertion==null){
			if(user!=null )
				return new ActiveParticipant(user.getId(), user.getName()).toNewActiveParticipant();
			else
				return null;
		}
		// A GeneralSAMLException here propagates to the log method's catch block, and the audit is
		// not sent.
		String userName=getUserNameForAudit(assertion);
		if(user!=null )
			return new ActiveParticipant(user.getId(), userName).toNewActiveParticipant();
		else
			return new ActiveParticipant(null, userName).toNewActiveParticipant();
	}
	/**
	 * Method to calculate the UserName element to log in the audit message
	 * UserName= 
	 * SPProvidedID<STS-User-ID>XSPA-Subject      
	 * @param assertion
	 * @return
	 * @throws GeneralSAMLException
	 */
	private static String getUserNameForAudit(Assertion assertion) throws GeneralSAMLException{
		// An empty or missing SP-provided ID becomes NOSPProvidedID. For example, name ID u1,
		// issuer iss1 and XSPA subject S give "NOSPProvidedID<u1@iss1>S". Java string
		// concatenation writes a null XSPA subject as "null".
		Subject subject=assertion.getSubject();
		String spProvidedID=SAML2Utils.getSPProvidedIDValue(subject);
		String xspaSubject=SAML2Utils.getXSPASubject(assertion);
		String userName=subject.getNameID().getValue();
		String sts=assertion.getIssuer().getValue();
		if (spProvidedID==null || spProvidedID.isEmpty())
			spProvidedID="NOSPProvidedID";
		return spProvidedID+"<"+userName+"@"+sts+">"+xspaSubject;
	}
	/**
	 * Throws the melvitro AuditTrailException, which is distinct from the imported client
	 * exception, and leaves it to the caller's catch-all.
	 */
	private static void makeAudit(AuditMessage2 audit,String deviceName) throws com.melvitro.log.audittrail.AuditTrailException{
		// Only the default pair (null, -1) takes the one-argument send. For example, host "h" with
		// port still -1 takes the explicit branch with port -1.
		if (host==null && port==-1){
			audit.send(deviceName);
		}else{
			audit.send(deviceName,"Acme-Audit",host,port);
		}
	}
}

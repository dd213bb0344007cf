package com.lanbelor.audit;

import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.AuditMessageType;
import com.lanbelor.audit.transition.AuditSourceIdentificationType;
import com.lanbelor.audit.transition.AuditSourceTypeCodeType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.EventIDType;
import com.lanbelor.audit.transition.EventIdentificationType;
import com.lanbelor.audit.transition.EventOutcomeDescriptionType;
import com.lanbelor.audit.transition.EventTypeCodeType;
import com.lanbelor.audit.transition.MediaIdentifierType;
import com.lanbelor.audit.transition.MediaTypeType;
import com.lanbelor.audit.transition.ParticipantObjectDescriptionType;
import com.lanbelor.audit.transition.ParticipantObjectDetailType;
import com.lanbelor.audit.transition.ParticipantObjectIDTypeCodeType;
import com.lanbelor.audit.transition.ParticipantObjectIdentificationType;
import com.lanbelor.audit.transition.ParticipantObjectNameType;
import com.lanbelor.audit.transition.ParticipantObjectQueryType;
import com.lanbelor.audit.transition.PurposeOfUseType;
import com.lanbelor.audit.transition.RoleIdCodeType;
import com.lanbelor.audit.transition.marshaller.AuditMessageTypeMarshaller;

import java.nio.charset.StandardCharsets;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.Base64;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.opensaml.xml.io.MarshallingException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Common body of the DICOM (PS3.15 A.5) audit messages: the event identification, the active
 * participants, the audit source and the participant objects, written in that order. getXML
 * marshals the message; it needs no prior AuditLib.init.
 */
public abstract class AuditMessage {

	protected static final CodedValueType EXPORT = dcm("110106", "Export");
	protected static final CodedValueType IMPORT = dcm("110107", "Import");
	protected static final CodedValueType QUERY = dcm("110112", "Query");
	protected static final CodedValueType SOURCE = dcm("110153", "Source Role ID");
	protected static final CodedValueType DESTINATION = dcm("110152", "Destination Role ID");
	protected static final CodedValueType STUDY_INSTANCE_UID = dcm("110180", "Study Instance UID");
	protected static final CodedValueType PATIENT_NUMBER = new CodedValueType("2", null, "RFC-3881", "Patient Number");
	protected static final CodedValueType REPORT_NUMBER = new CodedValueType("9", null, "RFC-3881", "Report Number");

	/** ParticipantObjectTypeCode values. */
	protected static final String PERSON = "1";
	protected static final String SYSTEM_OBJECT = "2";
	/** ParticipantObjectTypeCodeRole values. */
	protected static final String PATIENT = "1";
	protected static final String REPORT = "3";
	protected static final String SECURITY_RESOURCE = "13";
	protected static final String JOB = "20";
	protected static final String QUERY_ROLE = "24";

	private final AuditMessageType message = new AuditMessageType();
	private final EventIdentificationType event;

	protected AuditMessage(int outcome, String eventActionCode, CodedValueType eventID, CodedValueType eventTypeCode) {
		event = message.addChild(new EventIdentificationType());
		event.setAttribute("EventActionCode", eventActionCode);
		event.setAttribute("EventDateTime",
				OffsetDateTime.now().truncatedTo(ChronoUnit.MILLIS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME));
		event.setAttribute("EventOutcomeIndicator", Integer.toString(outcome));
		event.addChild(new EventIDType()).setCode(eventID);
		if (eventTypeCode != null) {
			event.addChild(new EventTypeCodeType()).setCode(eventTypeCode);
		}
	}

	/**
	 * The usual message of a transaction: participants from the builder, its audit source, its
	 * patients, and its query (if any) coded with the transaction's event type.
	 */
	protected AuditMessage(AuditBuilder<?> b, String eventActionCode, CodedValueType eventID, CodedValueType eventTypeCode) {
		this(b.outcome, eventActionCode, eventID, eventTypeCode);
		addParticipants(b);
		addAuditSource(b);
		addPatients(b.patients);
		addObject(b.query, SYSTEM_OBJECT, QUERY_ROLE, eventTypeCode);
	}

	protected static CodedValueType dcm(String code, String displayName) {
		return new CodedValueType(code, "1.2.840.10008.2.16.4", "DCM", displayName);
	}

	protected static CodedValueType iheTransaction(String code, String displayName) {
		return new CodedValueType(code, null, "IHE Transactions", displayName);
	}

	protected void addOutcomeDescription(String description) {
		if (description != null) {
			event.addChild(new EventOutcomeDescriptionType()).setTextContent(description);
		}
	}

	protected ActiveParticipantType addParticipant(ActiveParticipant participant, boolean requestor, CodedValueType role) {
		if (participant == null) {
			return null;
		}
		ActiveParticipantType el = message.addChild(new ActiveParticipantType());
		el.setAttribute("UserID", participant.getUserID());
		el.setAttribute("AlternativeUserID", participant.getAlternativeUserID());
		el.setAttribute("UserName", participant.getUserName());
		el.setAttribute("UserIsRequestor", Boolean.toString(requestor));
		el.setAttribute("NetworkAccessPointID", participant.getNetworkAccessPointID());
		el.setAttribute("NetworkAccessPointTypeCode", participant.getNetworkAccessPointTypeCode());
		if (role != null) {
			el.addChild(new RoleIdCodeType()).setCode(role);
		}
		return el;
	}

	/**
	 * A media participant (DICOM "Destination Media" or "Source Media") identified by its type.
	 */
	protected void addMedia(CodedValueType role, CodedValueType mediaType) {
		if (mediaType != null) {
			ActiveParticipantType el = addParticipant(new ActiveParticipant(mediaType.getDisplayName(), null), false, role);
			el.addChild(new MediaIdentifierType()).addChild(new MediaTypeType()).setCode(mediaType);
		}
	}

	/**
	 * Source (the requestor), human requestor with its XUA role, destination; and the purpose of
	 * use on the event.
	 */
	protected void addParticipants(AuditBuilder<?> b) {
		if (b.xuaPurposeOfUse != null) {
			event.addChild(new PurposeOfUseType()).setCode(b.xuaPurposeOfUse);
		}
		addParticipant(b.source, true, SOURCE);
		ActiveParticipantType human = addParticipant(b.humanRequestor, true, null);
		if (human != null && b.xuaRole != null) {
			human.addChild(new RoleIdCodeType()).setCode(b.xuaRole);
		}
		addParticipant(b.destination, false, DESTINATION);
	}

	/**
	 * One participant per remote destination, identified by its user id.
	 */
	protected void addDestinations(List<String> destinations) {
		if (destinations != null) {
			for (String destination : destinations) {
				addParticipant(new ActiveParticipant(destination, null), false, DESTINATION);
			}
		}
	}

	protected void addAuditSource(String auditSourceID, String auditEnterpriseSiteID, String auditSourceTypeCode) {
		AuditSourceIdentificationType el = message.addChild(new AuditSourceIdentificationType());
		el.setAttribute("AuditEnterpriseSiteID", auditEnterpriseSiteID);
		el.setAttribute("AuditSourceID", auditSourceID);
		if (auditSourceTypeCode != null) {
			el.addChild(new AuditSourceTypeCodeType()).setAttribute("code", auditSourceTypeCode);
		}
	}

	protected void addAuditSource(AuditBuilder<?> b) {
		addAuditSource(b.auditSourceID, b.sourceIdCode, b.auditSourceType);
	}

	protected ParticipantObjectIdentificationType addObject(String id, String typeCode, String role, CodedValueType idType) {
		ParticipantObjectIdentificationType el = message.addChild(new ParticipantObjectIdentificationType());
		el.setAttribute("ParticipantObjectID", id);
		el.setAttribute("ParticipantObjectTypeCode", typeCode);
		el.setAttribute("ParticipantObjectTypeCodeRole", role);
		el.addChild(new ParticipantObjectIDTypeCodeType()).setCode(idType);
		return el;
	}

	/**
	 * Writes the object's query (base64) or else its name, then its details. A value that comes
	 * without a type is written as the object's description.
	 */
	protected ParticipantObjectIdentificationType addObject(ParticipantObject object, String typeCode, String role,
			CodedValueType idType) {
		if (object == null) {
			return null;
		}
		ParticipantObjectIdentificationType el = addObject(object.getId(), typeCode, role, idType);
		if (object.getQuery() != null) {
			el.addChild(new ParticipantObjectQueryType()).setTextContent(
					Base64.getEncoder().encodeToString(object.getQuery().getBytes(StandardCharsets.UTF_8)));
		} else if (object.getName() != null) {
			el.addChild(new ParticipantObjectNameType()).setTextContent(object.getName());
		}
		addDetail(el, object.getDetailType(), object.getDetailValue());
		addDetail(el, object.getDetailType2(), object.getDetailValue2());
		if (object.getDetailType() == null && object.getDetailValue() != null) {
			el.addChild(new ParticipantObjectDescriptionType())
					.setTextContent(new String(object.getDetailValue(), StandardCharsets.UTF_8));
		}
		return el;
	}

	protected void addDetail(ParticipantObjectIdentificationType object, String type, byte[] value) {
		if (type != null && value != null) {
			ParticipantObjectDetailType el = object.addChild(new ParticipantObjectDetailType());
			el.setAttribute("type", type);
			el.setAttribute("value", Base64.getEncoder().encodeToString(value));
		}
	}

	/**
	 * One object per document (its unique id, details such as the repository id).
	 */
	protected void addDocuments(List<? extends ParticipantObject> documents) {
		if (documents != null) {
			for (ParticipantObject document : documents) {
				addObject(document, SYSTEM_OBJECT, REPORT, REPORT_NUMBER);
			}
		}
	}

	protected void addPatients(List<String> patients) {
		if (patients != null) {
			for (String patient : patients) {
				addObject(patient, PERSON, PATIENT, PATIENT_NUMBER);
			}
		}
	}

	protected void addStudies(List<String> studyInstanceUIDs) {
		if (studyInstanceUIDs != null) {
			for (String study : studyInstanceUIDs) {
				addObject(study, SYSTEM_OBJECT, REPORT, STUDY_INSTANCE_UID);
			}
		}
	}

	protected static int getOutcome(AuditBuilder<?> b) {
		return b.outcome;
	}

	protected static List<String> getPatients(AuditBuilder<?> b) {
		return b.patients;
	}

	/**
	 * The element of the marshalled message; its owner document holds the message alone.
	 */
	public Element getXML() throws MarshallingException {
		try {
			Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
			return new AuditMessageTypeMarshaller().marshall(message, document);
		} catch (ParserConfigurationException e) {
			throw new MarshallingException(e);
		}
	}

	/**
	 * What the builders of the messages share: outcome, destination and source participants, audit
	 * source, human requestor, patients, query, XUA role and purpose of use. Each setter returns the
	 * builder itself.
	 */
	public abstract static class AuditBuilder<B extends AuditBuilder<B>> {
		protected final int outcome;
		protected final ActiveParticipant destination;
		protected final ActiveParticipant source;
		protected String auditSourceID;
		protected String auditSourceType;
		protected String sourceIdCode;
		protected ActiveParticipant humanRequestor;
		protected List<String> patients;
		protected ParticipantObject query;
		protected CodedValueType xuaRole;
		protected CodedValueType xuaPurposeOfUse;

		protected AuditBuilder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			this.outcome = outcome;
			this.destination = destination;
			this.source = source;
		}

		@SuppressWarnings("unchecked")
		private B self() {
			return (B) this;
		}

		public B setAuditSourceID(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return self();
		}

		public B setAuditSourceType(String auditSourceType) {
			this.auditSourceType = auditSourceType;
			return self();
		}

		/**
		 * Written as the audit source's AuditEnterpriseSiteID.
		 */
		public B setSourceIdCode(String sourceIdCode) {
			this.sourceIdCode = sourceIdCode;
			return self();
		}

		public B setHumanRequestor(ActiveParticipant humanRequestor) {
			this.humanRequestor = humanRequestor;
			return self();
		}

		public B setPatients(List<String> patients) {
			this.patients = patients;
			return self();
		}

		public B setQuery(ParticipantObject query) {
			this.query = query;
			return self();
		}

		public B setXuaRole(String code, String codeSystem, String displayName) {
			this.xuaRole = new CodedValueType(code, codeSystem, null, displayName);
			return self();
		}

		public B setXuaPurposeOfUse(String code, String codeSystem, String displayName) {
			this.xuaPurposeOfUse = new CodedValueType(code, codeSystem, null, displayName);
			return self();
		}
	}
}

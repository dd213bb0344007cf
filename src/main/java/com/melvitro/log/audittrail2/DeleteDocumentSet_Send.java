/*
 * Builds the ITI-62 audit record on the sending side from older-API participants and objects,
 * converting each one to the library's type as it is added.
 */
package com.melvitro.log.audittrail2;

import com.lanbelor.audit.transition.CodedValueType;
import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.AuditMessage2;
import com.melvitro.log.base.ParticipantObject;
import com.melvitro.log.tables.AuditSourceType;

import java.util.List;

/**
 * ITI-62 Delete Document Set, as the sender of the delete request reports it: source, user and
 * destination; patient, the deleted documents and folders, and the transaction.
 */
public class DeleteDocumentSet_Send extends AuditMessage2 {

	private static final CodedValueType DELETE_DOCUMENT_SET = iheTransaction("ITI-62", "Delete Document Set");

	/**
	 * @param device audit source id
	 * @param app audit enterprise site id
	 */
	public DeleteDocumentSet_Send(String eventOutcomeIndicator, String device, String app,
			AuditSourceType auditSourceType, ActiveParticipant source, ActiveParticipant destination,
			ActiveParticipant user, ParticipantObject patient, List<ParticipantObject> documents,
			List<ParticipantObject> folders, ParticipantObject transaction) {
		// Action code "D" (delete) with event id EXPORT, typed by the ITI-62 code.
		super(eventOutcomeIndicator, "D", EXPORT, DELETE_DOCUMENT_SET);
		// true marks the source as the requestor; the destination below is marked false.
		addParticipant(source.toNewActiveParticipant(), true, SOURCE);
		// A null user is passed on as null instead of being converted.
		addParticipant(user == null ? null : user.toNewActiveParticipant(), true, null);
		addParticipant(destination.toNewActiveParticipant(), false, DESTINATION);
		addAuditSource(device, app, auditSourceType.getCode());
		// Only the patient object's id is used; its other fields are not recorded.
		addObject(patient.getId(), PERSON, PATIENT, PATIENT_NUMBER);
		addDocuments(documents);
		// Folders are recorded by the same call as documents.
		addDocuments(folders);
		// The transaction object is coded with the same ITI-62 value as the event type.
		addObject(transaction, SYSTEM_OBJECT, JOB, DELETE_DOCUMENT_SET);
	}
}

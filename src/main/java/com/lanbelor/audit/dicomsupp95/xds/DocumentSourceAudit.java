/*
 * Builds the Provide and Register Document Set-b message with action "R", the EXPORT event id and
 * the ITI-41 type. After the common parts, the submission set is added as a job object whose id
 * type is SUBMISSION_SET.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.transition.CodedValueType;

/**
 * ITI-41 Provide and Register Document Set-b, as the Document Source reports it: patient and
 * submission set.
 */
public class DocumentSourceAudit extends AuditMessage {

	/**
	 * Package-private so the ITI-57 update message reuses the same coded value.
	 */
	static final CodedValueType SUBMISSION_SET = new CodedValueType("urn:uuid:a54d6aa5-d40d-43f9-88c5-b4633d873bdd",
			null, "IHE XDS Metadata", "submission set classificationNode");

	private DocumentSourceAudit(Builder b) {
		super(b, "R", EXPORT, iheTransaction("ITI-41", "Provide and Register Document Set-b"));
		// submissionSet is null here when setSubmissionSet was never called.
		addObject(b.submissionSet, SYSTEM_OBJECT, JOB, DocumentSourceAudit.SUBMISSION_SET);
	}

	public static class Builder extends AuditBuilder<Builder> {
		private ParticipantObject submissionSet;

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			super(outcome, destination, source);
		}

		public Builder setSubmissionSet(ParticipantObject submissionSet) {
			this.submissionSet = submissionSet;
			return this;
		}

		public DocumentSourceAudit build() {
			return new DocumentSourceAudit(this);
		}
	}
}

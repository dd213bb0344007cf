/*
 * Builds the Update Document Set message with action "U", the EXPORT event id and the ITI-57 type.
 * It adds the submission set the same way the ITI-41 message does and reuses that class's
 * SUBMISSION_SET code.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;
import com.lanbelor.audit.ParticipantObject;

/**
 * ITI-57 Update Document Set, as the Document Source reports it: patient and submission set.
 */
public class DocumentSourceAuditXDSMetadataUpdate extends AuditMessage {

	private DocumentSourceAuditXDSMetadataUpdate(Builder b) {
		super(b, "U", EXPORT, iheTransaction("ITI-57", "Update Document Set"));
		// The same job role and id type as in DocumentSourceAudit, so both messages describe the
		// submission set alike.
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

		public DocumentSourceAuditXDSMetadataUpdate build() {
			return new DocumentSourceAuditXDSMetadataUpdate(this);
		}
	}
}

/*
 * Builds the Retrieve Document Set message with action "C", the IMPORT event id and the ITI-43
 * type. After the common parts, the document list goes to addDocuments.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;
import com.lanbelor.audit.ParticipantObject;

import java.util.List;

/**
 * ITI-43 Retrieve Document Set: patient and one object per document (unique id, details such as the
 * repository id).
 */
public class DocumentConsumerRetrieveAudit extends AuditMessage {

	private DocumentConsumerRetrieveAudit(Builder b) {
		super(b, "C", IMPORT, iheTransaction("ITI-43", "Retrieve Document Set"));
		// A null list is passed as it is when setDocuments was never called.
		addDocuments(b.documents);
	}

	public static class Builder extends AuditBuilder<Builder> {
		private List<ParticipantObject> documents;

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			super(outcome, destination, source);
		}

		public Builder setDocuments(List<ParticipantObject> documents) {
			// Kept by reference, not copied, until build reads it.
			this.documents = documents;
			return this;
		}

		public DocumentConsumerRetrieveAudit build() {
			return new DocumentConsumerRetrieveAudit(this);
		}
	}
}

/*
 * Builds the Registry Stored Query message for the document consumer with action "E", the QUERY
 * event id and the ITI-18 type, entirely from the shared builder.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

/**
 * ITI-18 Registry Stored Query, as the Document Consumer reports it: patient and query.
 */
public class DocumentConsumerQueryAudit extends AuditMessage {

	private DocumentConsumerQueryAudit(Builder b) {
		super(b, "E", QUERY, iheTransaction("ITI-18", "Registry Stored Query"));
	}

	public static class Builder extends AuditBuilder<Builder> {

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			// No fields of its own; patient and query are set through the inherited builder
			// methods.
			super(outcome, destination, source);
		}

		public DocumentConsumerQueryAudit build() {
			return new DocumentConsumerQueryAudit(this);
		}
	}
}

/*
 * Builds the Multi-Patient Stored Query message with action "E", the QUERY event id and the ITI-51
 * type. It adds nothing beyond what the builder-based super constructor puts in.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

/**
 * ITI-51 Multi-Patient Stored Query, as the Document Consumer reports it: the query.
 */
public class DocumentConsumerMultiPatientQueryAudit extends AuditMessage {

	private DocumentConsumerMultiPatientQueryAudit(Builder b) {
		super(b, "E", QUERY, iheTransaction("ITI-51", "Multi-Patient Stored Query"));
	}

	public static class Builder extends AuditBuilder<Builder> {

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			// Destination and source go straight to the shared builder; this builder adds no
			// fields.
			super(outcome, destination, source);
		}

		public DocumentConsumerMultiPatientQueryAudit build() {
			return new DocumentConsumerMultiPatientQueryAudit(this);
		}
	}
}

/*
 * Builds the PIX Query message for the cross-reference consumer with action "E", the QUERY event
 * id and the ITI-9 type. build attaches the MSH-10 message id to the query before the constructor
 * runs, and the rest comes from the shared builder.
 */
package com.lanbelor.audit.dicomsupp95.pix;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;
import com.lanbelor.audit.ParticipantObject;

/**
 * ITI-9 PIX Query, as the Patient Identifier Cross-reference Consumer reports it: patients and the
 * query with its MSH-10 message id.
 */
public class PatientIdentifierCrossReferenceConsumerAudit extends AuditMessage {

	private PatientIdentifierCrossReferenceConsumerAudit(Builder b) {
		super(b, "E", QUERY, iheTransaction("ITI-9", "PIX Query"));
	}

	public static class Builder extends AuditBuilder<Builder> {
		private byte[] messageId;

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			super(outcome, destination, source);
		}

		public Builder setMessageIdObject(byte[] messageId) {
			this.messageId = messageId;
			return this;
		}

		public PatientIdentifierCrossReferenceConsumerAudit build() {
			// The replacement happens only when both values are set. With no query the message id
			// is lost, and with no message id the query stays as given.
			if (query != null && messageId != null) {
				// The copy keeps id, name, query and the earlier detail fields, adds the MSH-10
				// detail, and overwrites the builder's query field.
				query = new ParticipantObject(query.getId(), query.getName(), query.getQuery(), query.getDetailType(),
						query.getDetailValue(), "MSH-10", messageId);
			}
			return new PatientIdentifierCrossReferenceConsumerAudit(this);
		}
	}
}

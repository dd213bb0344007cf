/*
 * Builds the Registry Stored Query message for the registry side with the same action "E", QUERY
 * event id and ITI-18 type as the consumer message. Only the class differs.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

/**
 * ITI-18 Registry Stored Query, as the Document Registry reports it: patient (if given) and query.
 */
public class DocumentRegistryAudit extends AuditMessage {

	private DocumentRegistryAudit(Builder b) {
		super(b, "E", QUERY, iheTransaction("ITI-18", "Registry Stored Query"));
	}

	public static class Builder extends AuditBuilder<Builder> {

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			// No fields of its own; everything is set through the inherited builder methods.
			super(outcome, destination, source);
		}

		public DocumentRegistryAudit build() {
			return new DocumentRegistryAudit(this);
		}
	}
}

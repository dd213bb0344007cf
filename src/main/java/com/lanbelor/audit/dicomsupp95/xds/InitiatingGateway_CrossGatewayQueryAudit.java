/*
 * Builds the Cross Gateway Query message with action "E", the QUERY event id and the ITI-38 type,
 * entirely from the shared builder.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

/**
 * ITI-38 Cross Gateway Query (either gateway): patient and query.
 */
public class InitiatingGateway_CrossGatewayQueryAudit extends AuditMessage {

	private InitiatingGateway_CrossGatewayQueryAudit(Builder b) {
		super(b, "E", QUERY, iheTransaction("ITI-38", "Cross Gateway Query"));
	}

	public static class Builder extends AuditBuilder<Builder> {

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			// No fields of its own; patient and query come through the inherited builder methods.
			super(outcome, destination, source);
		}

		public InitiatingGateway_CrossGatewayQueryAudit build() {
			return new InitiatingGateway_CrossGatewayQueryAudit(this);
		}
	}
}

/*
 * Builds the Cross Gateway Retrieve message with action "C", the IMPORT event id and the ITI-39
 * type. After the common parts, the document list goes to addDocuments.
 */
package com.lanbelor.audit.dicomsupp95.xds;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;
import com.lanbelor.audit.ParticipantObject;

import java.util.List;

/**
 * ITI-39 Cross Gateway Retrieve (either gateway): patient and one object per document.
 */
public class InitiatingGateway_CrossGatewayRetrieveAudit extends AuditMessage {

	private InitiatingGateway_CrossGatewayRetrieveAudit(Builder b) {
		super(b, "C", IMPORT, iheTransaction("ITI-39", "Cross Gateway Retrieve"));
		// Passed as it is, including null when setDocuments was never called.
		addDocuments(b.documents);
	}

	public static class Builder extends AuditBuilder<Builder> {
		private List<ParticipantObject> documents;

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			super(outcome, destination, source);
		}

		public Builder setDocuments(List<ParticipantObject> documents) {
			// Kept by reference, not copied.
			this.documents = documents;
			return this;
		}

		public InitiatingGateway_CrossGatewayRetrieveAudit build() {
			return new InitiatingGateway_CrossGatewayRetrieveAudit(this);
		}
	}
}

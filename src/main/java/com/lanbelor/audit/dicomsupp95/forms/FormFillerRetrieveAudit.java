/*
 * Builds the Retrieve Form message with action code "C", the IMPORT event id and the ITI-34 event
 * type. After the common parts, the prepopulation data id is added as a report object that uses
 * the same ITI-34 code as its id type.
 */
package com.lanbelor.audit.dicomsupp95.forms;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

import java.util.Collections;

/**
 * ITI-34 Retrieve Form, as the Form Filler reports it: patient and the prepopulation data id.
 */
public class FormFillerRetrieveAudit extends AuditMessage {

	private FormFillerRetrieveAudit(Builder b) {
		super(b, "C", IMPORT, iheTransaction("ITI-34", "Retrieve Form"));
		addObject(b.prepopID, SYSTEM_OBJECT, REPORT, iheTransaction("ITI-34", "Retrieve Form"));
	}

	public static class Builder extends AuditBuilder<Builder> {
		private String prepopID;

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			super(outcome, destination, source);
		}

		public Builder setPatient(String patient) {
			// Wraps the id in a one-entry list, the same way the other form builders do.
			return setPatients(Collections.singletonList(patient));
		}

		public Builder setPrepopID(String prepopID) {
			// Stays null when never set and is passed to addObject unchanged.
			this.prepopID = prepopID;
			return this;
		}

		public FormFillerRetrieveAudit build() {
			return new FormFillerRetrieveAudit(this);
		}
	}
}

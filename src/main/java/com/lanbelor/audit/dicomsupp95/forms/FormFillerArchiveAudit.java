/*
 * Builds the Archive Form message with action code "R" and the ITI-36 event type. The
 * builder-based super constructor adds the common parts, and the form id follows as a report
 * object whose id type is the same ITI-36 code.
 */
package com.lanbelor.audit.dicomsupp95.forms;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

import java.util.Collections;

/**
 * ITI-36 Archive Form, as the Form Filler reports it: patient and form.
 */
public class FormFillerArchiveAudit extends AuditMessage {

	private FormFillerArchiveAudit(Builder b) {
		super(b, "R", EXPORT, iheTransaction("ITI-36", "Archive Form"));
		addObject(b.formID, SYSTEM_OBJECT, REPORT, iheTransaction("ITI-36", "Archive Form"));
	}

	public static class Builder extends AuditBuilder<Builder> {
		private String formID;

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			super(outcome, destination, source);
		}

		public Builder setPatient(String patient) {
			// Wraps the single id in a one-entry list; a null patient still gives a list that
			// holds null.
			return setPatients(Collections.singletonList(patient));
		}

		public Builder setFormID(String formID) {
			// Stays null when never set and is passed to addObject as it is.
			this.formID = formID;
			return this;
		}

		public FormFillerArchiveAudit build() {
			return new FormFillerArchiveAudit(this);
		}
	}
}

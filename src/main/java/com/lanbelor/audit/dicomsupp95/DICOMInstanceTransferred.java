/*
 * Builds the DICOM Instances Transferred message from its Builder. The constructor adds, in this
 * order, the builder's participants, each other known participant, the audit source, the studies
 * and the patients. It leaves the event type null.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

import java.util.List;

/**
 * DICOM Instances Transferred (PS3.15 A.5.3.10): source, destination and other known
 * participants; studies and patients.
 */
public class DICOMInstanceTransferred extends AuditMessage {

	private DICOMInstanceTransferred(Builder b) {
		super(getOutcome(b), b.eventActionCode, dcm("110104", "DICOM Instances Transferred"), null);
		addParticipants(b);
		// A null list adds nothing. Each entry goes in with flag false and no role code.
		if (b.otherKnownParticipants != null) {
			for (ActiveParticipant participant : b.otherKnownParticipants) {
				addParticipant(participant, false, null);
			}
		}
		addAuditSource(b);
		addStudies(b.studies);
		addPatients(getPatients(b));
	}

	public static class Builder extends AuditBuilder<Builder> {
		/**
		 * Defaults to "C"; any string passed to setEventActionCode is used without a check.
		 */
		private String eventActionCode = "C";
		private List<String> studies;
		private List<ActiveParticipant> otherKnownParticipants;

		public Builder(int outcome, ActiveParticipant destination, ActiveParticipant source) {
			super(outcome, destination, source);
		}

		/**
		 * "C" (create), "R" (read) or "U" (update); "C" unless set.
		 */
		public Builder setEventActionCode(String eventActionCode) {
			this.eventActionCode = eventActionCode;
			return this;
		}

		public Builder setStudyInstanceUID(List<String> studies) {
			// The list is kept as given, not copied, so changes made to it before build show up in
			// the message.
			this.studies = studies;
			return this;
		}

		public Builder setOtherKnownParticipants(List<ActiveParticipant> otherKnownParticipants) {
			this.otherKnownParticipants = otherKnownParticipants;
			return this;
		}

		public DICOMInstanceTransferred build() {
			return new DICOMInstanceTransferred(this);
		}
	}
}

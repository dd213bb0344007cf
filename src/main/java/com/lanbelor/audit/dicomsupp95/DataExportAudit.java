/*
 * Builds the DICOM Export message with action code "R". The builder has no destination
 * participant; instead, the remote destinations are user id strings handed to addDestinations. The
 * chosen media goes in as a Destination Media entry, followed by the audit source, the studies and
 * the patients.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

import java.util.List;

/**
 * DICOM Export (PS3.15 A.5.3.6): the exporting source, the human requestor, the remote
 * destinations, the destination media; studies and patients.
 */
public class DataExportAudit extends AuditMessage {

	private DataExportAudit(Builder b) {
		super(getOutcome(b), "R", EXPORT, null);
		addParticipants(b);
		addDestinations(b.destinations);
		// When no media was set, a null code is passed rather than the call being skipped.
		addMedia(dcm("110154", "Destination Media"), b.media == null ? null : b.media.getCode());
		addAuditSource(b);
		addStudies(b.studies);
		addPatients(getPatients(b));
	}

	public static class Builder extends AuditBuilder<Builder> {
		private final List<String> destinations;
		private MediaTypes media;
		private List<String> studies;

		/**
		 * @param destinations user ids of the remote destinations, or null
		 */
		public Builder(int outcome, List<String> destinations, ActiveParticipant source) {
			// Null takes the destination participant's place, since the destinations here are the
			// id list.
			super(outcome, null, source);
			this.destinations = destinations;
		}

		public Builder setDestinationMedia(MediaTypes media) {
			this.media = media;
			return this;
		}

		public Builder setStudyInstanceUID(List<String> studies) {
			this.studies = studies;
			return this;
		}

		public DataExportAudit build() {
			return new DataExportAudit(this);
		}
	}
}

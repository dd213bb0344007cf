/*
 * Builds the DICOM Import message with action code "C". It adds participants, destinations, media,
 * audit source and patients in that order; unlike the export message it carries no studies.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;

import java.util.List;

/**
 * DICOM Import (PS3.15 A.5.3.7): the importing source, the destinations, the media the data came
 * from; patients.
 */
public class DataImportAudit extends AuditMessage {

	private DataImportAudit(Builder b) {
		super(getOutcome(b), "C", IMPORT, null);
		addParticipants(b);
		addDestinations(b.destinations);
		// The value from setDestinationMedia is written under the Source Media role. With no media
		// set, the code passed is null.
		addMedia(dcm("110155", "Source Media"), b.media == null ? null : b.media.getCode());
		addAuditSource(b);
		addPatients(getPatients(b));
	}

	public static class Builder extends AuditBuilder<Builder> {
		private final List<String> destinations;
		private MediaTypes media;

		public Builder(int outcome, List<String> destinations, ActiveParticipant source) {
			// As in the export builder, there is no destination participant, only the id list.
			super(outcome, null, source);
			this.destinations = destinations;
		}

		/**
		 * The media the data was imported from.
		 */
		public Builder setDestinationMedia(MediaTypes media) {
			this.media = media;
			return this;
		}

		public DataImportAudit build() {
			return new DataImportAudit(this);
		}
	}
}

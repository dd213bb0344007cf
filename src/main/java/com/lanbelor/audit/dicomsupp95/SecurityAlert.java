/*
 * Builds the Security Alert message, taking its event type from the alert type the caller passes,
 * such as NODE_AUTHENTICATION. The reporter is the only participant the builder receives. The
 * alert subject is added last, as a system object with a security resource role and the URI id
 * type.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;
import com.lanbelor.audit.ParticipantObject;
import com.lanbelor.audit.transition.CodedValueType;

/**
 * DICOM Security Alert (PS3.15 A.5.3.11): the reporting node and the alert subject.
 */
public class SecurityAlert extends AuditMessage {

	/** Event type codes (DICOM CID 403). */
	public static final CodedValueType NODE_AUTHENTICATION = dcm("110126", "Node Authentication");

	/**
	 * Has no code system; if it is written through AuditElement.setCode, only code, codeSystemName
	 * and displayName appear, because null values are skipped.
	 */
	private static final CodedValueType URI = new CodedValueType("12", null, "RFC-3881", "URI");

	private SecurityAlert(Builder b) {
		super(getOutcome(b), "E", dcm("110113", "Security Alert"), b.alertType);
		addParticipants(b);
		addAuditSource(b);
		// alertSubject is null here when setAlertSubject was never called.
		addObject(b.alertSubject, SYSTEM_OBJECT, SECURITY_RESOURCE, URI);
	}

	public static class Builder extends AuditBuilder<Builder> {
		private final CodedValueType alertType;
		private ParticipantObject alertSubject;

		public Builder(int outcome, CodedValueType alertType, ActiveParticipant reporter) {
			super(outcome, null, reporter);
			this.alertType = alertType;
		}

		public Builder setAlertSubject(ParticipantObject alertSubject) {
			this.alertSubject = alertSubject;
			return this;
		}

		public SecurityAlert build() {
			return new SecurityAlert(this);
		}
	}
}

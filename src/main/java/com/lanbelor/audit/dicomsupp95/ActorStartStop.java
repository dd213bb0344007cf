/*
 * Builds the Application Activity audit message for an application start or stop. The long
 * constructor turns plain strings into ActiveParticipant objects and forwards them to the main
 * constructor. The main constructor adds, in order, the outcome description, the application with
 * its optional role, the launcher and the audit source. The Builder covers the common case and
 * passes null for the alternative id, the audit source type and the launcher name.
 */
package com.lanbelor.audit.dicomsupp95;

import com.lanbelor.audit.ActiveParticipant;
import com.lanbelor.audit.AuditMessage;
import com.lanbelor.audit.transition.ActiveParticipantType;
import com.lanbelor.audit.transition.CodedValueType;
import com.lanbelor.audit.transition.RoleIdCodeType;

/**
 * DICOM Application Activity (PS3.15 A.5.3.1), application start or stop: the application, the
 * user or process that started or stopped it, and the audit source.
 */
public class ActorStartStop extends AuditMessage {

	/**
	 * Role codes for the application and for the user or process that launched it.
	 */
	private static final CodedValueType APPLICATION = dcm("110150", "Application");
	private static final CodedValueType APPLICATION_LAUNCHER = dcm("110151", "Application Launcher");

	/**
	 * @param applicationID user id of the application; the audit source id too where auditSourceID
	 *            is null
	 * @param networkAccessPoint the application's host name, or its IP address where isIP is set
	 */
	public ActorStartStop(boolean start, int outcome, String applicationID, String auditSourceID,
			String applicationAlternativeID, String auditEnterpriseSiteID, String auditSourceType,
			String userOrProcessStarting, String userOrProcessStartingName, String networkAccessPoint, boolean isIP) {
		// Example: applicationID "app" with auditSourceID null makes "app" both the participant id
		// and the audit source id. The access point type code is "2" when isIP is set, "1" when it
		// is not, and null when there is no access point. A null launcher id means no launcher
		// participant is passed at all.
		this(start, outcome, auditSourceID == null ? applicationID : auditSourceID, auditEnterpriseSiteID, null,
				new ActiveParticipant(applicationID, null, applicationAlternativeID, networkAccessPoint,
						networkAccessPoint == null ? null : (isIP ? "2" : "1")),
				userOrProcessStarting == null ? null : new ActiveParticipant(userOrProcessStarting, userOrProcessStartingName),
				auditSourceType, null);
	}

	/**
	 * @param applicationRole a further role of the application (an IHE actor), or null
	 */
	public ActorStartStop(boolean start, int outcome, String auditSourceID, String auditEnterpriseSiteID,
			CodedValueType applicationRole, ActiveParticipant application, ActiveParticipant userOrProcessStarting,
			String auditSourceType, String eventOutcomeDescription) {
		// The event type depends only on start: Application Start when it is true, Application
		// Stop when it is false. The action code is always "E".
		super(outcome, "E", dcm("110100", "Application Activity"),
				start ? dcm("110120", "Application Start") : dcm("110121", "Application Stop"));
		addOutcomeDescription(eventOutcomeDescription);
		// The application is added with flag false and the launcher with flag true. The returned
		// element is kept so the extra role can be attached to it.
		ActiveParticipantType app = addParticipant(application, false, APPLICATION);
		// addParticipant can return null, so a role is added only when an element was created and
		// a role was given.
		if (app != null && applicationRole != null) {
			// addChild returns the new RoleIdCodeType, so setCode writes the role's code
			// attributes straight onto it.
			app.addChild(new RoleIdCodeType()).setCode(applicationRole);
		}
		addParticipant(userOrProcessStarting, true, APPLICATION_LAUNCHER);
		addAuditSource(auditSourceID, auditEnterpriseSiteID, auditSourceType);
	}

	public static class Builder {
		private final boolean start;
		private final int outcome;
		private final String applicationID;
		private final String auditEnterpriseSiteID;
		private String userOrProcessStarting;
		private String auditSourceID;
		private String networkAccessPoint;
		/**
		 * Stays false unless setNetworkAccessPoint sets it together with the access point.
		 */
		private boolean isIP;

		public Builder(boolean start, int outcome, String applicationID, String auditEnterpriseSiteID) {
			this.start = start;
			this.outcome = outcome;
			this.applicationID = applicationID;
			this.auditEnterpriseSiteID = auditEnterpriseSiteID;
		}

		public Builder setUserOrProcessStarting(String userOrProcessStarting) {
			this.userOrProcessStarting = userOrProcessStarting;
			return this;
		}

		public Builder setAuditSourceId(String auditSourceID) {
			this.auditSourceID = auditSourceID;
			return this;
		}

		public Builder setNetworkAccessPoint(String networkAccessPoint, boolean isIP) {
			this.networkAccessPoint = networkAccessPoint;
			this.isIP = isIP;
			return this;
		}

		public ActorStartStop build() {
			// An unset auditSourceID is null here, so the application id doubles as the audit
			// source id.
			return new ActorStartStop(start, outcome, applicationID, auditSourceID, null, auditEnterpriseSiteID, null,
					userOrProcessStarting, null, networkAccessPoint, isIP);
		}
	}
}

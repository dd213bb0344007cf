/*
 * Carries the audit data of one transaction: fields fixed at construction, plus mutable ones that
 * callers fill in through setters before the audit is written. Nothing is validated; every unset
 * field stays null, and the duration stays 0.
 */
package com.lanbelor.xds.audit;

import com.melvitro.log.base.ActiveParticipant;
import com.melvitro.log.base.ParticipantObject;

import java.util.List;

import org.w3c.dom.Element;

/**
 * What XdsAudit needs to audit one XDS transaction: device, user, patient, purpose of use, the
 * peer's address, the transaction's objects and its identity assertion.
 */
public class XdsAuditParameter {

	/**
	 * Device, user, patient and purpose are fixed at construction; the fields below them are
	 * filled through setters.
	 */
	private final String deviceName;
	private final ActiveParticipant user;
	private final String patientID;
	private final String[] purposeOfUse;
	private String destination;
	private String transactionID;
	/**
	 * Milliseconds; 0 until setDuration is called.
	 */
	private long duration;
	private String organization;
	private String organizationID;
	/**
	 * The array is stored as the caller passed it.
	 */
	private Element[] assertion;
	private ActiveParticipant sourceParticipant;
	private ParticipantObject participantObject;
	private List<ParticipantObject> participantObjectXdsDocuments;

	/**
	 * Leaves the purpose of use null.
	 */
	public XdsAuditParameter(String deviceName, String userId, String userName, String patientID) {
		this(deviceName, userId, userName, patientID, null);
	}

	/**
	 * @param purposeOfUse code, code system and display name, or null
	 */
	public XdsAuditParameter(String deviceName, String userId, String userName, String patientID, String[] purposeOfUse) {
		this.deviceName = deviceName;
		// An id or a name alone still creates the participant, with the other part null.
		this.user = userId == null && userName == null ? null : new ActiveParticipant(userId, userName);
		this.patientID = patientID;
		this.purposeOfUse = purposeOfUse;
	}

	public String getDeviceName() {
		return deviceName;
	}

	/**
	 * The user the parameter was made for; null where neither id nor name was given.
	 */
	public ActiveParticipant getUser() {
		return user;
	}

	public String getPatientID() {
		return patientID;
	}

	/**
	 * Returned as stored, so changes the caller makes to the array are seen here.
	 */
	public String[] getPurposeOfUse() {
		return purposeOfUse;
	}

	/**
	 * The URL of the peer (repository, registry or gateway).
	 */
	public String getDestination() {
		return destination;
	}

	public void setDestination(String destination) {
		this.destination = destination;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	/**
	 * The duration in milliseconds as text, the value of a participant object detail.
	 */
	public byte[] getDuration() {
		// Converts the number to its decimal digits, e.g. 1250 gives the bytes of "1250"; an unset
		// duration gives "0".
		return Long.toString(duration).getBytes();
	}

	/**
	 * Negative values are stored as they are and printed with a minus sign.
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	public String getOrganization() {
		return organization;
	}

	public void setOrganization(String organization) {
		this.organization = organization;
	}

	public void setOrganizationID(String organizationID) {
		this.organizationID = organizationID;
	}

	/**
	 * The identity assertions (SAML 2) of the request, the first one naming the user.
	 */
	public Element[] getAssertion() {
		return assertion;
	}

	/**
	 * Stores the caller's array itself, so later changes to it show in getAssertion.
	 */
	public void setAssertion(Element[] assertion) {
		this.assertion = assertion;
	}

	/**
	 * The requesting peer, where this side received the transaction.
	 */
	public ActiveParticipant getSourceParticipant() {
		return sourceParticipant;
	}

	public void setSourceParticipant(ActiveParticipant sourceParticipant) {
		this.sourceParticipant = sourceParticipant;
	}

	public ParticipantObject getParticipantObject() {
		return participantObject;
	}

	public void setParticipantObject(ParticipantObject participantObject) {
		this.participantObject = participantObject;
	}

	public List<ParticipantObject> getParticipantObjectXdsDocuments() {
		return participantObjectXdsDocuments;
	}

	/**
	 * Keeps the caller's list itself.
	 */
	public void setParticipantObjectXdsDocuments(List<ParticipantObject> participantObjectXdsDocuments) {
		this.participantObjectXdsDocuments = participantObjectXdsDocuments;
	}
}

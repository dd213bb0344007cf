/*
 * Holds an audit participant of the older API. Id and name are fixed, while the alternative id and
 * network access point can be set later; each conversion builds a new library object from the
 * current values.
 */
package com.melvitro.log.base;

/**
 * Active participant of the older audit API; toNewActiveParticipant gives the audit library's
 * one.
 */
public class ActiveParticipant {

	private final String id;
	private final String name;
	private String alternativeId;
	private String networkAccessPointId;
	private String networkAccessPointType;

	public ActiveParticipant(String id, String name) {
		// The shorter constructors chain down, filling the missing fields with null.
		this(id, name, null);
	}

	public ActiveParticipant(String id, String name, String alternativeId) {
		this(id, name, alternativeId, null, null);
	}

	/**
	 * @param networkAccessPointType "1" machine name, "2" IP address
	 */
	public ActiveParticipant(String id, String name, String alternativeId, String networkAccessPointId,
			String networkAccessPointType) {
		this.id = id;
		this.name = name;
		this.alternativeId = alternativeId;
		this.networkAccessPointId = networkAccessPointId;
		this.networkAccessPointType = networkAccessPointType;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setAlternativeId(String alternativeId) {
		this.alternativeId = alternativeId;
	}

	public void setNetworkAccessPointId(String networkAccessPointId) {
		this.networkAccessPointId = networkAccessPointId;
	}

	public void setNetworkAccessPointType(String networkAccessPointType) {
		this.networkAccessPointType = networkAccessPointType;
	}

	/**
	 * Values are read at call time, so setter calls after a conversion do not affect objects
	 * already returned.
	 */
	public com.lanbelor.audit.ActiveParticipant toNewActiveParticipant() {
		return new com.lanbelor.audit.ActiveParticipant(id, name, alternativeId, networkAccessPointId,
				networkAccessPointType);
	}
}

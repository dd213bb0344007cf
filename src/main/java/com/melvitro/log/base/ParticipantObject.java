/*
 * Names the library's participant object in the older package. Since it extends that type, no
 * conversion is needed.
 */
package com.melvitro.log.base;

/**
 * Participant object of the older audit API: the audit library's one under its former name.
 */
public class ParticipantObject extends com.lanbelor.audit.ParticipantObject {

	public ParticipantObject(String id, String name, String query, String detailType, byte[] detailValue) {
		super(id, name, query, detailType, detailValue);
	}

	public ParticipantObject(String id, String name, String query, String detailType, byte[] detailValue,
			String detailType2, byte[] detailValue2) {
		super(id, name, query, detailType, detailValue, detailType2, detailValue2);
	}

	public com.lanbelor.audit.ParticipantObject toNewParticipantObject() {
		// Returns this same instance; nothing is copied.
		return this;
	}
}

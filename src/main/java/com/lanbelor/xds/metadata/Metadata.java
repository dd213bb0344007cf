/*
 * Base of the XDS metadata objects. The constructor assigns the entry id, while the unique ID
 * stays null until createUniqueID or setUniqueID fills it. toString(tab) renders the shared fields
 * for the subclasses' own toString, which put their heading before these lines and their own
 * fields after them.
 */
package com.lanbelor.xds.metadata;

import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.xds.util.OIDFactory;

import java.io.Serializable;

/**
 * What XDS document entries, folders and submission sets share: the entry UUID, the unique ID, the
 * patient ID, the title and the comments. A new object gets a fresh urn:uuid entry UUID.
 */
public abstract class Metadata implements Serializable {
	private static final long serialVersionUID = -2650873920478217335L;

	private String uuid;
	private String uniqueID;
	private String patientID;
	private String name;
	private String description;

	public Metadata() {
		this.uuid = UUIDFactory.getInstance().newURNUUID();
	}

	/**
	 * Gives the object a new unique ID (an OID).
	 */
	public void createUniqueID() {
		// Replaces any unique ID that was already set.
		this.uniqueID = OIDFactory.getInstance().newOID();
	}

	public String getUUID() {
		return uuid;
	}

	public void setUUID(String uuid) {
		this.uuid = uuid;
	}

	public String getUniqueID() {
		return uniqueID;
	}

	public void setUniqueID(String unique_id) {
		this.uniqueID = unique_id;
	}

	public String getPatientID() {
		return patientID;
	}

	public void setPatientID(String patient_id) {
		this.patientID = patient_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Each line starts with a newline, a tab and the given indent, so subclasses can nest the
	 * output. The name and description appear only when set, while the UUID, unique ID and patient
	 * ID print even when null.
	 */
	public String toString(String tab) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("\n\t" + tab + "UUID:                     " + uuid);
		buffer.append("\n\t" + tab + "Unique ID:                " + uniqueID);
		buffer.append("\n\t" + tab + "Patient ID:               " + patientID);
		if (name != null) {
			buffer.append("\n\t" + tab + "Name:                     " + name);
		}
		if (description != null) {
			buffer.append("\n\t" + tab + "Description:              " + description);
		}
		return buffer.toString();
	}
}

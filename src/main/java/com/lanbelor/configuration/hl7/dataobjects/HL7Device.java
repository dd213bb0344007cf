/*
 * Holds one HL7 device's settings as a serializable value object. Name and description are fixed
 * at construction, connections are added one by one, and versions, message types and character
 * sets are set as whole arrays. HL7DeviceManager writes these fields to LDAP attributes and builds
 * them back from those attributes.
 */
package com.lanbelor.configuration.hl7.dataobjects;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An HL7 v2 device: its network connections and what it accepts (versions, message types written
 * TYPE_TRIGGER, where the trigger may be *, and character sets).
 */
public class HL7Device implements Serializable {
	private static final long serialVersionUID = -1960224513788384263L;

	private String name;
	private String description;
	/**
	 * Kept in insertion order; getNetworkConnections copies the list into a fresh array, so
	 * changing that array does not touch the device.
	 */
	private List<HL7NetworkConnection> connections = new ArrayList<HL7NetworkConnection>();
	/**
	 * The arrays start empty, so getters answer an empty array rather than null until a setter is
	 * given something else; setters store the array itself, not a copy.
	 */
	private String[] hl7Version = new String[0];
	private boolean hl7AuditLog;
	private String[] hl7MessageTypes = new String[0];
	private String[] hl7SupportedCharset = new String[0];
	private boolean hl7XMLMessages;

	public HL7Device( String name, String description ) {
		this.name = name;
		this.description = description;
	}

	public String getName() {
		return name;
	}

	public String getDescription() {
		return description;
	}

	public void addNetworkConnection( HL7NetworkConnection connection ) {
		connections.add( connection );
	}

	public HL7NetworkConnection[] getNetworkConnections() {
		return connections.toArray( new HL7NetworkConnection[connections.size()] );
	}

	public String[] getHL7Version() {
		return hl7Version;
	}

	public void setHL7Version( String[] hl7Version ) {
		this.hl7Version = hl7Version;
	}

	public boolean isHL7AuditLog() {
		return hl7AuditLog;
	}

	public void setHL7AuditLog( boolean hl7AuditLog ) {
		this.hl7AuditLog = hl7AuditLog;
	}

	public String[] getHL7MessageTypes() {
		return hl7MessageTypes;
	}

	public void setHL7MessageTypes( String[] hl7MessageTypes ) {
		this.hl7MessageTypes = hl7MessageTypes;
	}

	public String[] getHL7SupportedCharset() {
		return hl7SupportedCharset;
	}

	public void setHL7SupportedCharset( String[] hl7SupportedCharset ) {
		this.hl7SupportedCharset = hl7SupportedCharset;
	}

	public boolean isHL7XMLMessages() {
		return hl7XMLMessages;
	}

	public void setHL7XMLMessages( boolean hl7XMLMessages ) {
		this.hl7XMLMessages = hl7XMLMessages;
	}
}

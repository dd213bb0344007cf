/*
 * Holds a registry entry id that never changes, with a status that starts as null and can be set
 * later.
 */
package com.lanbelor.xds.query.metadata;

/**
 * A document entry of the registry, known by its entry UUID, with its availability status.
 */
public class DocumentItem {
	private final String uuid;
	private String documentStatus;

	public DocumentItem(String uuid) {
		this.uuid = uuid;
	}

	public String getUUID() {
		return uuid;
	}

	public String getDocumentStatus() {
		return documentStatus;
	}

	public void setDocumentStatus(String document_status) {
		this.documentStatus = document_status;
	}
}

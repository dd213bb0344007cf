/*
 * Fixed audit source types built as coded entries in the RFC-3881 code system. The private
 * constructor allows no other instances.
 */
package com.melvitro.log.tables;

import com.melvitro.log.base.CodedEntry;

/**
 * Audit source types (RFC 3881 audit source type code, the actor as display name).
 */
public class AuditSourceType extends CodedEntry {

	/**
	 * All four share code "4" and differ only in display name, so the code alone cannot tell them
	 * apart.
	 */
	public static final AuditSourceType IHE_DOCUMENT_SOURCE = new AuditSourceType("4", "IHE Document Source");
	public static final AuditSourceType IHE_X_SERVICE_USER = new AuditSourceType("4", "IHE X-Service User");
	public static final AuditSourceType IHE_IMAGE_MANAGER = new AuditSourceType("4", "IHE Image Manager");
	public static final AuditSourceType SPIRIT_HL7_ADAPTER = new AuditSourceType("4", "HL7 Adapter");

	private AuditSourceType(String code, String displayName) {
		super(code, "RFC-3881", displayName);
	}
}

/*
 * Plain data holder filled by the caller; DSGSigner builds one manifest reference from each
 * object.
 */
package com.lanbelor.security.signature.xml.dsg;

import java.net.URI;

/**
 * A document a detached signature covers: its unique ID, its SHA-1 digest and, for XML, the
 * transforms applied before digesting.
 */
public class SignableObject {
	public boolean isXml = false;
	/**
	 * Read only when isXml is true; null means no transforms.
	 */
	public String[] transformAlgorithm = null;
	public byte[] documentHash = null;
	public URI documentUniqueID = null;
}

/*
 * Holds what DENDecryptHandler needs to decrypt an object already in the session data store. The
 * store id is fixed at construction; the key settings are set afterwards. The handler reads
 * certificateType to choose between a raw AES key read from the stream and a JKS key store opened
 * with the password and looked up by alias.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.InputStream;

/**
 * The key to decrypt an encrypted report or DICOM object that was stored in the session's data
 * store under the store id: its type, file, alias and password, and whether the signature is to be
 * validated.
 */
public class XdsDecryptRequest extends EhrRequestBase
{
	private static final long serialVersionUID = 1519403839425290187L;

	/**
	 * The id under which the encrypted object was stored; it has no setter, so it cannot change
	 * after construction.
	 */
	private String storeId = null;
	/**
	 * DENDecryptHandler compares this with "SYMMETRIC" ignoring case; any other value, null
	 * included, sends it down the key store path.
	 */
	private String certificateType = null;
	private String signatureType = null;
	private boolean signatureValidate = false;
	private String certificateFilename = null;
	/**
	 * Only held here; whoever reads the stream closes it.
	 */
	private InputStream certificateInputStream = null;
	/**
	 * Passed to KeyStore.getKey; if the store has no key under this alias the handler throws
	 * NO_KEY_FOR_ALIAS.
	 */
	private String certificateAlias = null;
	/**
	 * A null password is turned into an empty one by DENDecryptHandler, which uses it both to open
	 * the key store and to read the key.
	 */
	private String certificatePassword = null;

	/**
	 * There is no no-argument constructor, so every instance carries a store id, possibly null.
	 */
	public XdsDecryptRequest(String storeId) {
		this.storeId = storeId;
	}

	public String getStoreId() {
		return storeId;
	}

	public void setCertificateType(String certificateType) {
		this.certificateType = certificateType;
	}
	public String getCertificateType() {
		return certificateType;
	}

	public void setSignatureType(String signatureType) {
		this.signatureType = signatureType;
	}
	public String getSignatureType() {
		return signatureType;
	}

	public void setSignatureValidate(boolean signatureValidate) {
		this.signatureValidate = signatureValidate;
	}
	public boolean isSignatureValidate() {
		return signatureValidate;
	}

	public void setCertificateFilename(String certificateFilename) {
		this.certificateFilename = certificateFilename;
	}
	public String getCertificateFilename() {
		return certificateFilename;
	}

	public void setCertificateInputStream(InputStream in) {
		this.certificateInputStream = in;
	}
	public InputStream getCertificateInputStream() {
		return certificateInputStream;
	}

	public void setCertificateAlias(String certificateAlias) {
		this.certificateAlias = certificateAlias;
	}
	public String getCertificateAlias() {
		return certificateAlias;
	}

	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword = certificatePassword;
	}
	public String getCertificatePassword() {
		return certificatePassword;
	}

	/**
	 * The alias, password and stream are left out.
	 */
	public String toString() {
		// The base request text comes first, then one line per field.
		StringBuffer ret = toStringBaseRequest(getClass());
		ret.append("StoreID: " + storeId + "\n");
		ret.append("Certificate Type: " + certificateType + "\n");
		ret.append("Certificate Filename: " + certificateFilename + "\n");
		ret.append("Signature Type: " + signatureType + "\n");
		ret.append("Signature Validate: " + signatureValidate + "\n");
		return ret.toString();
	}
}

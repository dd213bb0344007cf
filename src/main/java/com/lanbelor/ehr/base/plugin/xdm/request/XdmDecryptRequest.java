/*
 * Request for the certificate upload, with two parallel sets of fields: one for a certificate and
 * one for a signature, each holding a type, file name, input stream, alias and password. A flag
 * says whether the signature should be validated. Every field starts null or false and is set only
 * through the plain setters, and the directory ID comes from the base request.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import java.io.InputStream;

public class XdmDecryptRequest extends XdmRequest {
	private static final long serialVersionUID = -2819447282347733297L;

	private String certificateType = null;
	private String certificateFilename = null;
	/**
	 * The stream is stored exactly as given; this class neither reads nor closes it.
	 */
	private InputStream certificateInputStream = null;
	private String certificateAlias = null;
	private String certificatePassword = null;

	private String signatureType = null;
	private String signatureFilename = null;
	private InputStream signatureInputStream = null;
	private String signatureAlias = null;
	private String signaturePassword = null;
	/**
	 * Stays false unless a caller sets it.
	 */
	private boolean signatureValidate = false;

	public XdmDecryptRequest() {
		super();
	}

	public XdmDecryptRequest(String directoryID) {
		super(directoryID);
	}

	public void setCertificateType(String certificateType) {
		this.certificateType  = certificateType;
	}
	
	public String getCertificateType() {
		return certificateType;
	}
	
	public void setCertificateFilename(String certificateFilename) {
		this.certificateFilename  = certificateFilename;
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
		this.certificateAlias  = certificateAlias;
	}
	
	public String getCertificateAlias() {
		return certificateAlias;
	}
	
	public void setCertificatePassword(String certificatePassword) {
		this.certificatePassword  = certificatePassword;
	}
	
	public String getCertificatePassword() {
		return certificatePassword;
	}
	
	public void setSignatureType(String signatureType) {
		this.signatureType  = signatureType;
	}
	
	public String getSignatureType() {
		return signatureType;
	}
	
	public void setSignatureFilename(String signatureFilename) {
		this.signatureFilename  = signatureFilename;
	}
	
	public String getSignatureFilename() {
		return signatureFilename;
	}
	
	public void setSignatureInputStream(InputStream in) {
		this.signatureInputStream = in;
	}
	
	public InputStream getSignatureInputStream() {
		return signatureInputStream;
	}

	public void setSignatureAlias(String signatureAlias) {
		this.signatureAlias  = signatureAlias;
	}
	
	public String getSignatureAlias() {
		return signatureAlias;
	}
	
	public void setSignaturePassword(String signaturePassword) {
		this.signaturePassword  = signaturePassword;
	}
	
	public String getSignaturePassword() {
		return signaturePassword;
	}

	public boolean isSignatureValidate() {
		return signatureValidate;
	}

	public void setSignatureValidate(boolean signatureValidate) {
		this.signatureValidate  = signatureValidate;
	}
	
	/**
	 * Starts from the base request text and adds the directory ID, both types, both file names and
	 * the validate flag. Streams, aliases and passwords are not printed. Example: with only the
	 * certificate type set, the certificate filename and both signature lines read "null", because
	 * string concatenation turns a null into that text.
	 */
	public String toString() {
		StringBuffer ret = toStringBaseRequest(getClass());
		ret.append("DirectoryID: " + getDirectoryID() + "\n");

		ret.append("Certificate Type: " + getCertificateType() + "\n");
		ret.append("Certificate Filename: " + getCertificateFilename() + "\n");
		ret.append("Signature Type: " + getSignatureType() + "\n");
		ret.append("Signature Filename: " + getSignatureFilename() + "\n");
		ret.append("Signature Validate: " + isSignatureValidate() + "\n");
		return ret.toString();
	}
}

/*
 * Holds the inputs for encrypting and signing an exported XDM file: the export directory ID and
 * target file, plus two parallel groups of key material, one for encryption (certificate) and one
 * for signing (signature). Each group has a type, a filename, an input stream, an alias and a
 * password. Every field starts as null. The two-argument constructor sets only the directory ID
 * and target file, and plain setters fill the rest. The certificate upload servlet fills it from
 * request parameters and uploaded file items and hands it to the plugin access.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.InputStream;

public class XdmEncryptRequest extends EhrRequestBase {

	private static final long serialVersionUID = -2819447282347733297L;

	private String directoryID = null;
	private String targetFile = null;
	
	private String certificateType = null;
	private String certificateFilename = null;
	/**
	 * The stream is stored as given; this class never reads, resets or closes it, so whoever
	 * consumes the request must handle it.
	 */
	private InputStream certificateInputStream = null;
	private String certificateAlias = null;
	private String certificatePassword = null;
	
	private String signatureType = null;
	private String signatureFilename = null;
	private InputStream signatureInputStream = null;
	private String signatureAlias = null;
	private String signaturePassword = null;
	
	public XdmEncryptRequest(){
	}
	
	public XdmEncryptRequest(String directoryID, String targetFile){
		this.setDirectoryID(directoryID);
		this.setTargetFile(targetFile);
	}

	public void setDirectoryID(String directoryID) {
		this.directoryID = directoryID;
	}

	public String getDirectoryID() {
		return directoryID;
	}

	public void setTargetFile(String targetFile) {
		this.targetFile = targetFile;
	}

	public String getTargetFile() {
		return targetFile;
	}

	public void setCertificateType(String type) {
		this.certificateType = type;
	}

	public String getCertificateType() {
		return certificateType;
	}

	public void setCertificateFilename(String filename) {
		this.certificateFilename = filename;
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

	public void setCertificateAlias(String alias) {
		this.certificateAlias = alias;
	}

	public String getCertificateAlias() {
		return certificateAlias;
	}

	public void setCertificatePassword(String password) {
		this.certificatePassword = password;
	}

	public String getCertificatePassword() {
		return certificatePassword;
	}

	public void setSignatureType(String type) {
		this.signatureType = type;
	}

	public String getSignatureType() {
		return signatureType;
	}

	public void setSignatureFilename(String filename) {
		this.signatureFilename = filename;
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

	public void setSignatureAlias(String alias) {
		this.signatureAlias = alias;
	}

	public String getSignatureAlias() {
		return signatureAlias;
	}

	public void setSignaturePassword(String password) {
		this.signaturePassword = password;
	}

	public String getSignaturePassword() {
		return signaturePassword;
	}

	@Override
	public String toString(){
		// Starts from the base request's text and adds one "Label: value" line per field; the two
		// input streams are left out, and unset fields print as "null" through string
		// concatenation.
		StringBuffer buffer = toStringBaseRequest(this.getClass());
		buffer.append("DirectoryID: " + getDirectoryID() + "\n");
		buffer.append("Target File: " + getTargetFile() + "\n");
		buffer.append("Certificate Type: " + getCertificateType() + "\n");
		buffer.append("Certificate Filename: " + getCertificateFilename() + "\n");
		buffer.append("Certificate Alias: " + getCertificateAlias() + "\n");
		// passwords are masked so they never end up in logs
		buffer.append("Certificate Password: " + (getCertificatePassword() != null ? "****" : null) + "\n");
		buffer.append("Signature Type: " + getSignatureType() + "\n");
		buffer.append("Signature Filename: " + getSignatureFilename() + "\n");
		buffer.append("Signature Alias: " + getSignatureAlias() + "\n");
		// As with the certificate password, a set password, even an empty one, shows as "****",
		// while an unset one shows as "null".
		buffer.append("Signature Password: " + (getSignaturePassword() != null ? "****" : null) + "\n");
		return buffer.toString();
	}
}

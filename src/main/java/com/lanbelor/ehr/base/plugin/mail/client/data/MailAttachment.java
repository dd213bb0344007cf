/*
 * Describes one attachment of a mail message by file name, size, MIME type and URL; through
 * MailBase it is tied to its account address and message UID.
 */
package com.lanbelor.ehr.base.plugin.mail.client.data;

/**
 * One attachment of a message, with the loader URL it is downloaded from.
 */
public class MailAttachment extends MailBase {
	private static final long serialVersionUID = 4208637466962331934L;

	private String fileName = null;
	private int size = 0;
	private String mimeType = null;
	private String url = null;

	/**
	 * All fields are set only here, and this class has no setters, so its own values do not change
	 * after construction.
	 */
	public MailAttachment( String email, String messageUID, String fileName, int size, String mimeType, String url ) {
		super( email, messageUID );
		this.fileName = fileName;
		this.size = size;
		this.mimeType = mimeType;
		this.url = url;
	}

	public String getFileName() {
		return fileName;
	}

	public int getSize() {
		return size;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String getUrl() {
		return url;
	}

	public String toString() {
		return "MailAttachment[" + fileName + ", " + mimeType + ", " + size + ", " + url + "]";
	}
}

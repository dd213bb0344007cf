/*
 * Returns the content of one attachment, with its file name and MIME type, as a response from the
 * account named by email.
 */
package com.lanbelor.ehr.base.plugin.mail.client.response;

/**
 * The bytes of one attachment, with its file name and MIME type.
 */
public class MailAttachmentResponse extends MailClientResponse {
	private static final long serialVersionUID = -3317036416213932541L;

	private byte[] attachment = null;
	private String fileName = null;
	private String mimeType = null;

	/**
	 * This constructor leaves the attachment, file name and MIME type null, and this class has no
	 * setters for them.
	 */
	public MailAttachmentResponse() {
		super();
	}

	public MailAttachmentResponse( String email, byte[] attachment, String fileName, String mimeType ) {
		super( email );
		this.attachment = attachment;
		this.fileName = fileName;
		this.mimeType = mimeType;
	}

	public byte[] getAttachment() {
		return attachment;
	}

	public String getFileName() {
		return fileName;
	}

	public String getMimeType() {
		return mimeType;
	}

	public String toString() {
		StringBuffer buffer = toStringBaseResponse( this.getClass() );
		buffer.append( "*** MailAttachmentResponse ***" );
		buffer.append( "\nEMail: " + getEmail() );
		buffer.append( "\nFilename: " + getFileName() );
		buffer.append( "\nMimeType: " + getMimeType() );
		// Logs only the byte count; a 2048-byte attachment prints Size: 2048, and a null array
		// prints null.
		buffer.append( "\nSize: " + ( attachment != null ? String.valueOf( attachment.length ) : "null" ) );
		return buffer.toString();
	}
}

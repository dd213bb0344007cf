/*
 * Holds the mailbox address, message identifier, file name and MIME type that pick out one
 * attachment. The download executer fills one from request parameters and hands it to the mail
 * plugin's getMailAttachment. Fields start null and change only through the setters.
 */
package com.lanbelor.ehr.base.plugin.mail.client.request;

public class MailAttachmentRequest extends MailClientRequest {

	private static final long serialVersionUID = 1253873514318117345L;
	private String messageUID = null;
	private String fileName = null;
	private String mimeType = null;
	
	public MailAttachmentRequest() {
		super();
	}
	
	public MailAttachmentRequest( String email, String messageUID, String fileName, String mimeType ) {
		super( email );
		setMessageUID( messageUID );
		setFileName( fileName );
		setMimeType( mimeType );
	}
	
	public String getMessageUID() {
		
		return messageUID;
	}
	
	public void setMessageUID( String messageUID ) {
		
		this.messageUID = messageUID;
	}
	
	public String getFileName() {
		
		return fileName;
	}
	
	public void setFileName( String fileName ) {
		
		this.fileName = fileName;
	}
	
	public String getMimeType() {
		
		return mimeType;
	}
	
	public void setMimeType( String mimeType ) {
		
		this.mimeType = mimeType;
	}
	
	public String toString() { 

		// The base class text comes first and this section is appended after it; unset fields
		// print as the text null.
		StringBuffer buffer = toStringBaseRequest( this.getClass() );
		buffer.append( "*** MailAttachmentRequest ***" );
		buffer.append( "\nEMail: " + getEmail() );
		buffer.append( "\nMessageUID: " + getMessageUID() );
		buffer.append( "\nFilename: " + getFileName() );
		buffer.append( "\nMimeType: " + getMimeType() );
		return buffer.toString();
	}
}

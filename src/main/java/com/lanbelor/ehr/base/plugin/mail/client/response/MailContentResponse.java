/*
 * Carries one message's identifier, subject, body text, body MIME type and attachment list for the
 * given mailbox address. The six-argument constructor hands the address to the base class and then
 * fills each field through its setter. The no-argument form leaves every field null. The
 * attachment list is stored as passed, without copying.
 */
package com.lanbelor.ehr.base.plugin.mail.client.response;

import com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment;

import java.util.List;

public class MailContentResponse extends MailClientResponse {

	private static final long serialVersionUID = 598423463615078996L;
	private String messageUID = null;
	private String subject = null;
	private String content = null;
	private String contentMimeType = null;
	private List<MailAttachment> attachments = null;
	
	public MailContentResponse() {
		super();
	}
	
	public MailContentResponse( String email, String messageUID, String subject, String content, String contentMimeType, List<MailAttachment> attachments ) {
		super( email );
		setMessageUID( messageUID );
		setSubject( subject );
		setContent( content );
		setContentMimeType( contentMimeType );
		setAttachments( attachments );
	}
	
	public String getMessageUID() {
		
		return messageUID;
	}
	
	public void setMessageUID( String messageUID ) {
		
		this.messageUID = messageUID;
	}
	
	public String getSubject() {
		
		return subject;
	}
	
	public void setSubject( String subject ) {
		
		this.subject = subject;
	}
	
	public String getContent() {
		
		return content;
	}
	
	public void setContent( String content ) {
		
		this.content = content;
	}
	
	public String getContentMimeType() {
		
		return contentMimeType;
	}
	
	public void setContentMimeType( String contentMimeType ) {
		
		this.contentMimeType = contentMimeType;
	}
	
	public List<MailAttachment> getAttachments() {
		
		return attachments;
	}
	
	public void setAttachments( List<MailAttachment> attachments ) {
		
		this.attachments = attachments;
	}
	
	public String toString() { 

		StringBuffer buffer = toStringBaseResponse( this.getClass() );
		buffer.append( "*** MailContentResponse ***" );
		buffer.append( "\nEMail: " + getEmail() );
		buffer.append( "\nMessageUID: " + getMessageUID() );
		// The body is printed in full on its own line, but the subject is never printed.
		buffer.append( "\nContent:\n" + getContent() );
		buffer.append( "\nContentMimeType: " + getContentMimeType() );
		// With no attachment list the whole attachment section is skipped. Otherwise the count
		// comes first, then each entry's own text after a blank line; for example, two attachments
		// give "Attachments: 2" followed by two Attachment blocks.
		if ( getAttachments() != null ) {
			buffer.append( "\nAttachments: " + getAttachments().size() );
			for ( int i = 0; i < getAttachments().size(); i++ ) {
				buffer.append( "\n\nAttachment: " + getAttachments().get( i ) );
			}
		}
		return buffer.toString();
	}
}

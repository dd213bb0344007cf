/*
 * Names one message by mailbox address and message identifier; the identifier stays null until it
 * is set through the constructor or the setter.
 */
package com.lanbelor.ehr.base.plugin.mail.client.request;

public class MailContentRequest extends MailClientRequest {
	
	private static final long serialVersionUID = 1253873514318117345L;
	private String messageUID = null;
	
	public MailContentRequest() {
		super();
	}
	
	public MailContentRequest( String email, String messageUID ) {
		super( email );
		setMessageUID( messageUID );
	}
	
	public String getMessageUID() {
		
		return messageUID;
	}
	
	public void setMessageUID( String messageUID ) {
		
		this.messageUID = messageUID;
	}
	
	public String toString() { 

		// Appends the address and identifier after the base class text.
		StringBuffer buffer = toStringBaseRequest( this.getClass() );
		buffer.append( "*** MailContentRequest ***" );
		buffer.append( "\nEMail: " + getEmail() );
		buffer.append( "\nMessageUID: " + getMessageUID() );
		return buffer.toString();
	}
}

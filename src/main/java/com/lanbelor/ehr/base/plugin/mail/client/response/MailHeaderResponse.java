/*
 * Pairs one mailbox address with a list of MailHeader entries, which is stored as passed and may
 * be null.
 */
package com.lanbelor.ehr.base.plugin.mail.client.response;

import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;

import java.util.List;

public class MailHeaderResponse extends MailClientResponse {

	private static final long serialVersionUID = -2284781195094736205L;
	private List<MailHeader> headers = null;
	
	public MailHeaderResponse() {
		super();
	}
	
	public MailHeaderResponse( String email, List<MailHeader> headers ) {
		super( email );
		setHeaders( headers );
	}
	
	public List<MailHeader> getHeaders() {
		
		return headers;
	}
	
	public void setHeaders( List<MailHeader> headers ) {
		
		this.headers = headers;
	}
	
	public String toString() { 

		StringBuffer buffer = toStringBaseResponse( this.getClass() );
		buffer.append( "*** MailHeaderResponse ***" );
		buffer.append( "\nEMail: " + getEmail() );
		// Only the header count is logged, or the word null when no list is set, so the output
		// stays short however many headers there are.
		buffer.append( "\nHeaders: " + ( getHeaders() != null ? String.valueOf( getHeaders().size() ) : "null" ) );
		return buffer.toString();
	}
}

/*
 * Pairs a mailbox address with a list of MailModification entries. The list is stored as passed,
 * without copying or checking, and may be null.
 */
package com.lanbelor.ehr.base.plugin.mail.client.request;

import com.lanbelor.ehr.base.plugin.mail.client.data.MailModification;

import java.util.List;

public class MailModificationRequest extends MailClientRequest {

	private static final long serialVersionUID = -1530880215756366732L;
	private List<MailModification> modification = null;
	
	public MailModificationRequest() {
		super();
	}
	
	public MailModificationRequest( String email, List<MailModification> modification ) {
		super( email );
		setModification( modification );
	}
	
	public List<MailModification> getModification() {
		
		return modification;
	}
	
	public void setModification( List<MailModification> modification ) {
		
		this.modification = modification;
	}
	
	public String toString() { 

		StringBuffer buffer = toStringBaseRequest( this.getClass() );
		buffer.append( "*** MailModificationRequest ***" );
		buffer.append( "\nEMail: " + getEmail() );
		// Logs only how many modifications there are, or the word null when no list is set, so an
		// unset list does not throw here.
		buffer.append( "\nModifications: " + ( getModification() != null ? String.valueOf( getModification().size() ) : "null" ) );
		return buffer.toString();
	}
}

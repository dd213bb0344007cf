/*
 * Reports total, new, unread and deleted message counts for one mailbox address, together with an
 * interval value. With the no-argument constructor the counts start at -1 and the interval at 5.
 * The six-argument constructor passes the address to the base class and then overwrites all five
 * values through the setters.
 */
package com.lanbelor.ehr.base.plugin.mail.client.response;

public class MailMessageCountResponse extends MailClientResponse {

	private static final long serialVersionUID = 3292237508726675944L;
	/**
	 * -1 lies outside any real message count, so a reader can tell a count that was never set from
	 * a mailbox with zero messages.
	 */
	private int totalMessages = -1;
	private int newMessages = -1;
	private int unreadMessages = -1;
	private int deletedMessages = -1;
	private int interval = 5;
	
	public MailMessageCountResponse() {
		super();
	}
	
	public MailMessageCountResponse( String email, int totalMessages, int newMessages, int unreadMessages, int deletedMessages, int interval ) {
		super( email );
		setTotalMessages( totalMessages );
		setNewMessages( newMessages );
		setUnreadMessages( unreadMessages );
		setDeletedMessages( deletedMessages );
		setInterval( interval );
	}
	
	public int getTotalMessages() {
		
		return totalMessages;
	}
	
	public void setTotalMessages( int totalMessages ) {
		
		this.totalMessages = totalMessages;
	}
	
	public int getNewMessages() {
		
		return newMessages;
	}
	
	public void setNewMessages( int newMessages ) {
		
		this.newMessages = newMessages;
	}
	
	public int getUnreadMessages() {
		
		return unreadMessages;
	}
	
	public void setUnreadMessages( int unreadMessages ) {
		
		this.unreadMessages = unreadMessages;
	}
	
	public int getDeletedMessages() {
		
		return deletedMessages;
	}
	
	public void setDeletedMessages( int deletedMessages ) {
		
		this.deletedMessages = deletedMessages;
	}
	
	public int getInterval() {
		
		return interval;
	}
	
	public void setInterval( int interval ) {
		
		this.interval = interval;
	}
	
	public String toString() { 

		StringBuffer buffer = toStringBaseResponse( this.getClass() );
		buffer.append( "*** MailMessageCountResponse ***" );
		// Unlike the other responses, this output does not include the mailbox address.
		buffer.append( "\nTotalMessages: " + getTotalMessages() );
		buffer.append( "\nnewMessages: " + getNewMessages() );
		buffer.append( "\nUnreadMessages: " + getUnreadMessages() );
		buffer.append( "\nDeletedMessages: " + getDeletedMessages() );
		buffer.append( "\nInterval: " + getInterval() );
		return buffer.toString();
	}
}

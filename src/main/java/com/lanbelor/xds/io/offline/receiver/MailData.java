/*
 * Holds a received mail together with its reply address, its CC addresses joined into one string,
 * and the name of its attachment folder. The repository success callback uses these to flag the
 * mail, clear the folder and send the reply.
 */
package com.lanbelor.xds.io.offline.receiver;

import javax.mail.Address;
import javax.mail.Message;

public class MailData
{	
	private Message email     = null;
	private Address to        = null;
	private String cc         = null;	
	private String attachment_directory = null;

	public MailData(Message email, Address to, String cc, String attachment_directory)
	{
		this.email     = email;
		this.to        = to;
		this.cc        = cc;
		this.attachment_directory = attachment_directory;
	}
	
	public Message getMessage()
	{
		return email;
	}
	
	public Address getTo()
	{
		return to;
	}
	
	public String getCC()
	{
		return cc;
	}

	public String getAttachmentDirectory()
	{
		return attachment_directory;
	}
}

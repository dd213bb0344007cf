/*
 * Callback set on MailDownloader; handleMessage receives each fetched mail.
 */
package com.lanbelor.xds.io.offline.receiver;

import javax.mail.Message;

public interface EmailHandler
{

	public void handleMessage(Message message);
	
}

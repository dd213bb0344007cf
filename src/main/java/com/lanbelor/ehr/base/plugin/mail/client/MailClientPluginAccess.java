/*
 * Contract that callers use to reach the mail-client plugin: four read operations (message count,
 * headers, content, attachment) and one modification. Each takes its own request type and reports
 * failure as EhrException. It extends the common plugin access type, so the plugin can be handled
 * like any other plugin.
 */
package com.lanbelor.ehr.base.plugin.mail.client;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailAttachmentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailAttachmentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.shared.exception.EhrException;

public interface MailClientPluginAccess extends EhrBasePluginAccess {
	public MailMessageCountResponse getMailMessageCount(MailMessageCountRequest request) throws EhrException;
	public MailHeaderResponse getMailHeaders(MailHeaderRequest request) throws EhrException;
	public MailContentResponse getMailContent(MailContentRequest request) throws EhrException;
	public MailAttachmentResponse getMailAttachment(MailAttachmentRequest request) throws EhrException;
	/**
	 * There is no return value, so success is shown only by the absence of an exception.
	 */
	public void modifyMail(MailModificationRequest request) throws EhrException;
	
}

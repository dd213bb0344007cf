/*
 * Mail-client plugin for an EHR session. The constructor builds a fresh MailClientPluginCfg,
 * passes it with the session to the base plugin, and registers a servlet executer on the session
 * under "mailAttachmentDownload". Each MailClientPluginAccess method passes its request unchanged
 * to the MailClientHandler that the base plugin returns by name, and returns that handler's
 * result. An EhrException from the lookup or from the handler reaches the caller as is. The plugin
 * name, vendor and version are fixed strings.
 */
package com.lanbelor.ehr.base.plugin.mail.client;

import com.lanbelor.ehr.base.plugin.EhrBasePlugin;
import com.lanbelor.ehr.base.plugin.mail.client.handler.MailClientHandler;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailAttachmentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailAttachmentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.base.plugin.mail.client.servlet.MailAttachmentDownloadServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;

final class MailClientEhrBasePlugin extends EhrBasePlugin<MailClientPluginCfg> implements MailClientPluginAccess {
	
	
	/**
	 * The constructor is package-private, so it can only be called from this package, as
	 * MailClientPluginCreator does.
	 */
	MailClientEhrBasePlugin(EhrSessionBase session) throws Exception {
		super(new MailClientPluginCfg(), session);
		
		// The registration runs once per plugin instance, after the base constructor has taken the
		// session.
		session.addServletExecuter("mailAttachmentDownload", new MailAttachmentDownloadServletExecuter());
	}
	
	
	/**
	 * Returns the creator's constant, so the creator and the plugin report the same name.
	 */
	@Override public String getPluginName() {
		return MailClientPluginCreator.PLUGIN_NAME;
	}
	
	
	@Override public String getPluginVendor() {
		return "Example Health Software Ltd.";
	}
	
	
	@Override public String getPluginVersion() {
		return "1.0";
	}
	
	
	/*** MailClientPluginAccess ***/
	@Override public MailMessageCountResponse getMailMessageCount(MailMessageCountRequest request) throws EhrException {
		return getMailClientHandler().getMailMessageCount(request);
	}
	
	
	@Override public MailHeaderResponse getMailHeaders(MailHeaderRequest request) throws EhrException {
		return getMailClientHandler().getMailHeaders(request);
	}
	
	
	@Override public MailContentResponse getMailContent(MailContentRequest request) throws EhrException {
		return getMailClientHandler().getMailContent(request);
	}
	
	
	@Override public MailAttachmentResponse getMailAttachment(MailAttachmentRequest request) throws EhrException {
		return getMailClientHandler().getMailAttachment(request);
	}
	
	
	@Override public void modifyMail(MailModificationRequest request) throws EhrException {
		getMailClientHandler().modifyMail(request);
	}
	
	
	/*** MailClientHandler ***/
	private MailClientHandler getMailClientHandler() throws EhrException {
		// The cast assumes that whatever is registered under HANDLER_NAME is a MailClientHandler.
		// Anything else would raise a ClassCastException rather than an EhrException.
		return (MailClientHandler)getHandler(MailClientHandler.HANDLER_NAME);
	}
	
}

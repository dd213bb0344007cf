/*
 * Runs the mail-client operations for the plugin. Each public method passes its request to a
 * matching executor field and calls its execBase. The field's exec override then calls the private
 * overload of the same name with a Transaction. Each private overload logs the request to that
 * transaction and builds a new MailDownloader from the configured account and server through
 * getMailDownloader. It then delegates to that downloader. ConfigurationException,
 * MessagingException and IOException are wrapped in an EhrException whose code holds the
 * exception's full and simple class names.
 */
package com.lanbelor.ehr.base.plugin.mail.client.handler;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.mail.client.MailClientPluginCfg;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailAttachmentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailClientRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailHeaderRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailMessageCountRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailAttachmentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.IOException;

import javax.mail.MessagingException;

public class MailClientHandler extends EhrBasePluginHandler<MailClientPluginCfg> {
	/**
	 * Key under which the plugin looks this handler up, and also the value getHandlerName returns.
	 */
	public static final String HANDLER_NAME = "MailClientHandler";
	
	
	protected String getHandlerName() {
		return HANDLER_NAME;
	}
	
	
	/*** BEGIN GetMailMessageCount ***/
	public MailMessageCountResponse getMailMessageCount(MailMessageCountRequest request) throws EhrException {
		// The work happens in the executor field below. Only its exec override receives the
		// Transaction that the private overload needs.
		return getMailMessageCount.execBase(request, null);
	}
	
	
	/**
	 * Built during field initialisation with this handler and the operation name, wrapped in
	 * SExecPlanSessionRqValidation. The anonymous subclass is an inner class, so exec can call the
	 * handler's private overload.
	 */
	private SHandlerExecRspRq<MailMessageCountResponse, MailMessageCountRequest> getMailMessageCount = new SHandlerExecRspRq<MailMessageCountResponse, MailMessageCountRequest>(new SExecPlanSessionRqValidation(this, "getMailMessageCount")) {
		protected MailMessageCountResponse exec(MailMessageCountRequest request, Transaction t) throws EhrException {
			// This resolves to the handler's private two-argument method, not to the field of the
			// same name, because Java keeps field and method names apart.
			return getMailMessageCount(request, t);
		}
		
	};
	
	
	/**
	 * A new MailDownloader is built on every call, so no downloader state is kept between
	 * requests.
	 */
	private MailMessageCountResponse getMailMessageCount(MailMessageCountRequest request, Transaction t) throws EhrException {
		t.addInfo("MailClientHandler.getMailMessageCount: " + request);
		
		try {
			return getMailDownloader(request).getMessageCount();
			
		} catch(ConfigurationException e) {
			// Configuration problems are written only to the transaction, while messaging and I/O
			// failures print a stack trace instead.
			t.addInfo(e.getMessage());
			// For example, a ConfigurationException becomes a code built from its fully qualified
			// class name and "ConfigurationException". The original exception is kept as the
			// cause.
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}	
	}
	/*** END GetMailMessageCount ***/
	
	
	/*** BEGIN GetMailHeaders ***/
	public MailHeaderResponse getMailHeaders(MailHeaderRequest request) throws EhrException {
		return getMailHeaders.execBase(request, null);
	}
	
	
	private SHandlerExecRspRq<MailHeaderResponse, MailHeaderRequest> getMailHeaders = new SHandlerExecRspRq<MailHeaderResponse, MailHeaderRequest>(new SExecPlanSessionRqValidation(this, "getMailHeaders")) {
		protected MailHeaderResponse exec(MailHeaderRequest request, Transaction t) throws EhrException {
			return getMailHeaders(request, t);
		}
		
	};
	
	
	private MailHeaderResponse getMailHeaders(MailHeaderRequest request, Transaction t) throws EhrException {
		t.addInfo("MailClientHandler.getMailHeaders: " + request);
		
		try {
			// Headers are taken from the downloader alone, without passing the request beyond
			// account selection.
			return getMailDownloader(request).getMailHeaders();
			
		} catch(ConfigurationException e) {
			t.addInfo(e.getMessage());
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}	
	}
	/*** END GetMailHeaders ***/
	
	
	/*** BEGIN GetMailContent ***/
	public MailContentResponse getMailContent(MailContentRequest request) throws EhrException {
		return getMailContent.execBase(request, null);
	}
	
	
	private SHandlerExecRspRq<MailContentResponse, MailContentRequest> getMailContent = new SHandlerExecRspRq<MailContentResponse, MailContentRequest>(new SExecPlanSessionRqValidation(this, "getMailContent")) {
		protected MailContentResponse exec(MailContentRequest request, Transaction t) throws EhrException {
			return getMailContent(request, t);
		}
		
	};
	
	
	private MailContentResponse getMailContent(MailContentRequest request, Transaction t) throws EhrException {
		t.addInfo("MailClientHandler.getMailContent: " + request);
		
		try {
			// Unlike the count and header calls, the request is passed on, so the downloader can
			// use its message details.
			return getMailDownloader(request).getMailContent(request);
			
		} catch(ConfigurationException e) {
			t.addInfo(e.getMessage());
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}	
	}	
	/*** END GetMailContent ***/
	
	
	/*** BEGIN GetMailAttachment ***/
	public MailAttachmentResponse getMailAttachment(MailAttachmentRequest request) throws EhrException {
		return getMailAttachment.execBase(request, null);
	}
	
	
	private SHandlerExecRspRq<MailAttachmentResponse, MailAttachmentRequest> getMailAttachment = new SHandlerExecRspRq<MailAttachmentResponse, MailAttachmentRequest>(new SExecPlanSessionRqValidation(this, "getMailAttachment")) {
		protected MailAttachmentResponse exec(MailAttachmentRequest request, Transaction t) throws EhrException {
			return getMailAttachment(request, t);
		}
		
	};
	
	
	private MailAttachmentResponse getMailAttachment(MailAttachmentRequest request, Transaction t) throws EhrException {
		t.addInfo("MailClientHandler.getMailAttachment: " + request);
		
		try {
			MailAttachmentResponse response = getMailDownloader(request).getMailAttachment(request);
			// A null result is turned into a MessagingException, so the caller gets the same
			// EhrException wrapping, with the code "MessagingException", as for a server failure.
			if (response == null) {
				throw new MessagingException("Found no Attachment to download!");
			}
			return response;			
		} catch(ConfigurationException e) {
			t.addInfo(e.getMessage());
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
	}
	/*** END GetMailAttachment ***/
	
	
	
	/*** BEGIN ModifyMails ***/
	public void modifyMail(MailModificationRequest request) throws EhrException {
		modifyMail.execBase(request, null);
	}
	
	
	/**
	 * No response is returned, so this uses SHandlerExecRq, built from the handler and the name
	 * directly instead of an SExecPlanSessionRqValidation plan.
	 */
	private SHandlerExecRq<MailModificationRequest> modifyMail = new SHandlerExecRq<MailModificationRequest>(this, "modifyMail") {
		protected void exec(MailModificationRequest request, Transaction t) throws EhrException {
			// The call is qualified with the outer instance so that it clearly targets the
			// handler's private two-argument overload.
			MailClientHandler.this.modifyMail(request, t);
		}
		
	};
	
	
	private void modifyMail(MailModificationRequest request, Transaction t) throws EhrException {
		t.addInfo("MailClientHandler.modifyMail: " + request);
		
		try {
			// Changes are applied through the downloader. Success is shown only by the absence of
			// an exception.
			getMailDownloader(request).modifyMail(request);			
			
		} catch(ConfigurationException e) {
			t.addInfo(e.getMessage());
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (MessagingException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new EhrException(new EhrExceptionCode(e.getClass().getName(), e.getClass().getSimpleName()), e);
		}
		
	}
	/*** END ModifyMails ***/
	
	
	
	private MailDownloader getMailDownloader(MailClientRequest request) throws ConfigurationException {
		// The address both selects the account and is passed on to the MailDownloader.
		String email = request.getEmail();		
		
		// Null and empty addresses are checked separately so their messages differ. Both still
		// reach callers as an EhrException with the code "ConfigurationException".
		if (email == null) {
			throw new ConfigurationException("EMail is null!");
		}
		if (email.length() == 0) {
			throw new ConfigurationException("EMail is empty!");
		}
		
		MailClientPluginCfg configuration = getCfg();
		// Accounts are looked up by mail address. An address with no configured account ends in
		// the exception below.
		MailClientPluginCfg.MailAccount account = configuration.getMailAccount(email);
		
		if (account == null) {
			throw new ConfigurationException("No Mail Account found for "+email);
		}
		
		MailClientPluginCfg.MailServer server = configuration.getMailServer(account);
		
		if (server == null) {
			// The message names the server reference stored in the account, because no server
			// object was found for it.
			throw new ConfigurationException("No Mail Server found for "+account.getMailServer());
		}

			
		// Only the inbound host and protocol of the server are used, together with the account's
		// user, password and interval.
		return new MailDownloader(email, account.getUser(), account.getPassword(), account.getIntervall(), server.getInHost(), server.getInProtocol());
	}	
	
}

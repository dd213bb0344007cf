/*
 * Connects to the INBOX of an IMAP or POP3 account and serves five public operations: message
 * counts, header lists, message text with attachment links, attachment bytes, and seen/delete
 * changes. Every public operation first calls connect, which assigns the shared store and folder
 * fields, and closes both in its finally block, so one instance can serve only one call at a time.
 * Header fields of each message are kept as a Properties file named after its UID in a per-account
 * directory under the user's home. retrieveAndCache writes these files, retrieveFromCache reads
 * them, and resetNew, resetSeen and modifyCache rewrite them. Whether an unseen message counts as
 * new depends on whether that per-account directory already existed when the listing started.
 */
package com.lanbelor.ehr.base.plugin.mail.client.handler;

import com.lanbelor.ehr.base.plugin.mail.client.data.MailAttachment;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailHeader;
import com.lanbelor.ehr.base.plugin.mail.client.data.MailModification;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailAttachmentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailContentRequest;
import com.lanbelor.ehr.base.plugin.mail.client.request.MailModificationRequest;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailAttachmentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailContentResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailHeaderResponse;
import com.lanbelor.ehr.base.plugin.mail.client.response.MailMessageCountResponse;
import com.sun.mail.imap.IMAPFolder;
import com.sun.mail.imap.IMAPNestedMessage;
import com.sun.mail.pop3.POP3Folder;
import com.sun.mail.util.BASE64DecoderStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import javax.mail.Address;
import javax.mail.Authenticator;
import javax.mail.BodyPart;
import javax.mail.FetchProfile;
import javax.mail.Flags;
import javax.mail.Folder;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.NoSuchProviderException;
import javax.mail.PasswordAuthentication;
import javax.mail.Session;
import javax.mail.Store;
import javax.mail.UIDFolder;
import javax.mail.internet.MimeMultipart;
import javax.mail.internet.MimeUtility;
import javax.xml.transform.stream.StreamSource;

/**
 * Reads message counts, headers, contents and attachments from the INBOX of an
 * IMAP or POP3 account and caches the header fields of each message as a
 * properties file below the user's home directory.
 */
public class MailDownloader {
	
	
	/**
	 * Account address, used as the name of the per-account cache directory, in every response, and
	 * as a query value in attachment links.
	 */
	private String email = null;
	private String username = null;
	private String password = null;
	/**
	 * Returned unchanged by getInterval and copied into the count response; nothing in this class
	 * waits or polls on it.
	 */
	private int interval = 5;
	private String server;
	/**
	 * Set by connect and closed in the finally block of each public operation; holds no meaning
	 * between calls.
	 */
	private Store store = null;
	/**
	 * INBOX of the current connection; connect replaces it on every call, and every helper that
	 * touches messages reads it.
	 */
	private Folder folder = null;
	/**
	 * Protocol name handed to Session.getStore. The instanceof checks below only handle the
	 * IMAPFolder and POP3Folder types, so another protocol returns no headers or messages.
	 */
	private String mailboxType;

	private String home = null;
	/**
	 * Root of the header cache. Each account gets its own subdirectory, named by email, which
	 * mailStorageExist creates.
	 */
	private String headerStorage = null;
	/**
	 * Both formats the date in cacheMessage and parses it in retrieveFromCache, so the two must
	 * keep the same pattern and locale. A cache written under one default locale can fail to parse
	 * under another, and that surfaces as a MessagingException.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z"); //depends on mail locale
	/**
	 * Compared by exact equality, so only a part whose content type is exactly this string is
	 * treated as an embedded message rather than an attachment.
	 */
	private static final String RFC822 = "message/rfc822";

	
	/**
	 * Command-line demo that builds one downloader and prints its message counts.
	 */
	public static void main(String[] args) throws MessagingException, IOException, ParseException {
		
		MailDownloader md = new MailDownloader("user@mail.example","user", "PASSWORD_PLACEHOLDER", 5, "203.0.113.10", "imap");
		MailMessageCountResponse mmcr = md.getMessageCount();
		System.out.println(mmcr);
		
	}
	
	
	/**
	 * Creates a downloader for the given account and makes sure the header
	 * cache directory exists.
	 * 
	 * @param email
	 * @param username
	 * @param password
	 * @param interval
	 * @param server
	 * @param mailboxType
	 */
	public MailDownloader(String email, String username, String password,
			int interval, String server, String mailboxType){
		
		this.email = email;
		this.username = username;
		this.password = password;
		this.interval = interval;
		this.server = server;
		this.mailboxType = mailboxType;
		
		System.out.println("Mail Processor instantiated with "+email
				+" server="+server
				+" MailboxType="+mailboxType);
		
		// The cache lives under the JVM's user.home, so each operating-system account has its own
		// header cache.
		this.home = (String) System.getProperties().get("user.home");
		this.headerStorage = home + File.separator + ".ExampleVendor" + File.separator + "ehr"
				+ File.separator + "mail";
		
		// mkdirs creates every missing parent, so a fresh home directory gets the whole chain.
		if(!new File(headerStorage).exists())
			new File(headerStorage).mkdirs();
	
	}
	
	
	
	/**
	 * Returns the polling interval.
	 */
	public int getInterval() {
		
		return interval;
		
	}
	
	
	/**
	 * Opens INBOX read-only and gathers four counts. As a side effect, calculateNewMessages writes
	 * a cache file for every message that does not yet have one.
	 */
	public MailMessageCountResponse getMessageCount() throws MessagingException, IOException{
		
		MailMessageCountResponse response = null;
		try{
			System.out.println("Starting download...");
			// initialize variables
			connect(Folder.READ_ONLY);
				
			// initialize message store vars
			int totalMessages = 0;
			int newMessages = 0;
			int unreadMessages = 0;
			int deletedMessages = 0;
			
			totalMessages = folder.getMessageCount();		
			// Counts cache entries marked new, not the server's Recent flag. Right after the
			// account directory is created the count is zero.
			newMessages = calculateNewMessages();
			// JavaMail returns -1 for these counts when the folder cannot determine them, and the
			// response passes that value on.
			unreadMessages = folder.getUnreadMessageCount();
			deletedMessages = folder.getDeletedMessageCount();
			
			System.out.println("Total messages = "+totalMessages+
								" Unread messages = "+unreadMessages);
	
			response = new MailMessageCountResponse(email, totalMessages, newMessages, unreadMessages, deletedMessages, getInterval());
	
		}
		catch(MessagingException ex){
			ex.printStackTrace();
			// Wraps server failures so callers get this message with the original exception as its
			// cause.
			throw new MessagingException("Error downloading message!", ex);
		}
		finally{
			try{		
				// close folder and/or store and release resources
				if(folder!=null && folder.isOpen()) folder.close(true);
				// Runs even when connect failed after the store was assigned, so a half-open
				// connection is still released.
				if(store!=null) store.close();
				
				System.out.println("Connection to MailServer closed.");
			
			}catch(MessagingException me){
				me.printStackTrace();
				throw new MessagingException("JavaMail exception in shutting down MailProcessor!", me);
			}
		}
		
		
		
		return response;
		
	}
	
	
	/**
	 * Returns 0 without caching anything when the per-account directory is missing. Because that
	 * check creates the directory, a later getMailHeaders finds it present and stores unseen
	 * messages as new.
	 */
	private int calculateNewMessages() throws MessagingException, IOException {
		if(!mailStorageExist()) return 0;
		else{
			return fetchNewMessageUIDs().size();
		}
	}
	
	/**
	 * Reports whether the directory existed before this call and creates it if not, so a second
	 * call always returns true.
	 */
	private boolean mailStorageExist(){

		// check storage for new unread messages that had header properties downloaded
		String mailStorage = headerStorage + File.separator + email;
	
		boolean exists = new File(mailStorage).exists();
		if(!exists) new File(mailStorage).mkdirs();
		
		return exists;
	}
	
	
	/**
	 * Walks every INBOX message. A message with no cache file is cached with isInitialRetrieve
	 * false, so any unseen one becomes new; a cached message contributes its stored isNew flag.
	 * Returns the UIDs whose flag is true.
	 */
	private List<String> fetchNewMessageUIDs() throws MessagingException, IOException {
		
		List<String> messageUIDs = new ArrayList<String>();
		Message[] msgs = fetchMessagesWithUIDs();
		
		// get all uids from IMAP
		if(folder instanceof IMAPFolder){
			for(int i=0; i<msgs.length; i++){			
				// IMAP UIDs are numbers and become file names through string concatenation, e.g.
				// 4711 becomes the file "4711".
				long uid = ((IMAPFolder)folder).getUID(msgs[i]);
				// no cache, create cache
				if (! messageUIDExist(uid+"")){	
					// Passing false here means an unseen message first seen by a count call is
					// stored as new, unlike in the first getMailHeaders.
					MailHeader mh = retrieveAndCache(uid+"", msgs[i], false);
					if(mh.isNew()) messageUIDs.add(uid+"");
				}
				// otherwise read cache
				else {
					if(retrieveFromCache(uid+"").isNew()) messageUIDs.add(uid+"");
				}
			}
		}else if(folder instanceof POP3Folder){
			for(int i=0; i<msgs.length; i++){
				String uid = ((POP3Folder)folder).getUID(msgs[i]);
				
				// no cache, create cache
				if(! messageUIDExist(uid)){
					MailHeader mh = retrieveAndCache(uid+"", msgs[i], false);
					if(mh.isNew()) messageUIDs.add(uid+"");
				}
				// otherwise read cache
				else {
					
					if(retrieveFromCache(uid+"").isNew()) messageUIDs.add(uid+"");
				}
			}
		}
		
		return messageUIDs;
	}



	/**
	 * Loads the UIDs of all messages in one fetch, so the later getUID calls read prefetched
	 * values instead of asking the server once per message.
	 */
	private Message[] fetchMessagesWithUIDs() throws MessagingException {
		
		Message[] msgs = folder.getMessages();
		
		FetchProfile fp = new FetchProfile();
		fp.add(UIDFolder.FetchProfileItem.UID);
		folder.fetch(msgs, fp);
		return msgs;
	}

	/**
	 * A UID that cacheFile rejects counts as not cached. The caller then tries to cache it, and
	 * storeProperties throws on the same check.
	 */
	private boolean messageUIDExist(String uid) {
		
		try{
			return cacheFile(uid).exists();
		}catch(IOException e){
			e.printStackTrace();
			return false;
		}
		
	}
	
	/**
	 * Maps a UID to its cache file and requires the canonical path to lie below the account
	 * directory. With storage /h/mail/acct, uid "../x" resolves to /h/mail/x and uid "." resolves
	 * to the directory itself; both lack the prefix "/h/mail/acct/" and are rejected. The appended
	 * separator also stops a sibling such as /h/mail/acct2 from matching.
	 */
	private File cacheFile(String uid) throws IOException {
		File mailStorage = new File(headerStorage + File.separator + email);
		File file = new File(mailStorage, uid);
		if(!file.getCanonicalPath().startsWith(mailStorage.getCanonicalPath() + File.separator))
			throw new IOException("Invalid message UID "+uid);
		return file;
	}
	
	
	/**
	 * Opens INBOX read-only and returns one header per message in folder order, read from the
	 * cache when present and otherwise built from the server and cached.
	 */
	public MailHeaderResponse getMailHeaders() throws MessagingException, IOException{
		
		MailHeaderResponse response = null;
		try{
			System.out.println("Starting download...");
			// initialize variables
			connect(Folder.READ_ONLY);
				
			// Must run before any caching, because mailStorageExist creates the directory. When
			// the directory is missing, this listing is the initial one and every unseen message
			// it caches is stored as not new.
			boolean isInitialRetrieve = !mailStorageExist();
			
			List<MailHeader> headers = new ArrayList<MailHeader>();
			Message[] msgs = fetchMessagesWithUIDs();
			
			// get all uids from IMAP
			if(folder instanceof IMAPFolder){
				for(int i=0; i<msgs.length; i++){
					MailHeader mailHeader = null;
					long uid = ((IMAPFolder)folder).getUID(msgs[i]);
					
					// cached, read cache
					if (messageUIDExist(uid+"")){
						mailHeader = retrieveFromCache(uid+"");
					}
					
					// otherwise create cache
					else {	
						// Looks the message up again through its UID; the result is the same
						// message as msgs[i].
						Message m = ((IMAPFolder)folder).getMessageByUID(uid);
						mailHeader = retrieveAndCache(uid+"", m, isInitialRetrieve);
					}
					headers.add(mailHeader);
				}
			}else if(folder instanceof POP3Folder){
				for(int i=0; i<msgs.length; i++){
					MailHeader mailHeader = null;
					String uid = ((POP3Folder)folder).getUID(msgs[i]);
					
					// cached, read cache, otherwise create cache
					if (messageUIDExist(uid)){
						mailHeader = retrieveFromCache(uid+"");	
					}else {
						
						// message numbers are 1-based
						Message m = ((POP3Folder)folder).getMessage(i+1);
						mailHeader = retrieveAndCache(uid, m, isInitialRetrieve);
					}
		
					headers.add(mailHeader);
				}
			}
		
			response = new MailHeaderResponse(email, headers);
	
		}
		catch(MessagingException ex){
			ex.printStackTrace();
			throw new MessagingException("Error downloading message!", ex);
		}
		finally{
			try{		
				// close folder and/or store and release resources
				if(folder!=null && folder.isOpen()) folder.close(true);
				if(store!=null) store.close();
				
				
			}catch(MessagingException me){
				me.printStackTrace();
				throw new MessagingException("JavaMail exception in shutting down MailProcessor!", me);
			}
		}
		
		
		
		return response;
		
	}

	
	//
	// Message retrieve and cache methods
	//
	
	
	private MailHeader retrieveAndCache(String uid, Message message, boolean isInitialRetrieve) throws MessagingException, IOException{
	
		// Builds a header from the live message, works out the attachment, seen and new flags,
		// writes the cache file through cacheMessage, and returns the header.
		// MimeUtility.decodeText turns RFC 2047 encoded words in the subject and addresses into
		// plain text.
		String subject = "";
		
		if(message.getSubject() != null) {
			subject = MimeUtility.decodeText(message.getSubject());
		}
		
		
		Address[] addressFrom = message.getFrom();
		String from = null;
		if(addressFrom != null && addressFrom.length!=0){
			// Only the first From address is kept.
			from = MimeUtility.decodeText(addressFrom[0].toString());
		}

		Address[] addressTo = message.getRecipients(Message.RecipientType.TO);
		List<String> recipients = new ArrayList<String>();
		
		if(addressTo != null){
			for(int i=0; i<addressTo.length; i++){
				recipients.add(MimeUtility.decodeText(addressTo[i].toString()));
			}
		}
		
		Address[] addressCC = message.getRecipients(Message.RecipientType.CC);
		List<String> ccopies = new ArrayList<String>();
		
		if(addressCC != null){
			for(int i=0; i<addressCC.length; i++){
				ccopies.add(MimeUtility.decodeText(addressCC[i].toString()));
			}
		}
		boolean isAttachment = false;
		// getContent parses the body, which may require downloading it from the server.
		Object content = message.getContent();
	
		if(content instanceof MimeMultipart) {
			MimeMultipart mm = (MimeMultipart) message.getContent();
			
			// a part with a file name that is not an embedded message counts as an attachment
			
			int parts = mm.getCount();
			String filename = null;
			
			// A part counts when it has a content type other than the embedded-message type and a
			// file name. Nested multiparts are searched through retrieveSubMultiPartAndCache.
			for(int i=0; i<parts; i++){
				
				// check part mime
				String ct = mm.getBodyPart(i).getContentType();
				
				// check part name
				String fn = mm.getBodyPart(i).getFileName();
				
				// ct.equals(RFC822) is an embedded message and not an attachment
				
				if(ct != null && !ct.equals(RFC822) && fn != null){
					filename = fn;
				}
				
				// nested multipart
				else if( mm.getBodyPart(i).getContent() instanceof MimeMultipart) {
					filename = retrieveSubMultiPartAndCache((MimeMultipart) mm.getBodyPart(i).getContent());
				}
				
				
			}
			
			// The flag is true when the last part that assigned filename held a name.
			isAttachment = (filename != null);
		}
		else if(content instanceof IMAPNestedMessage){
			/**
			 * A RFC822 type message so that there are nested elements within a message
			 * Since if there is an attachment within the embedded message 
			 * the attachment part is a MultiPart and a IMAPNestedMessage is returned
			 **/	
			
			IMAPNestedMessage inm = (IMAPNestedMessage) message.getContent();
			// An embedded message only counts as having an attachment when its own content is a
			// multipart holding a named part.
			if(inm.getContent() instanceof MimeMultipart){
				
				String filename = retrieveSubMultiPartAndCache((MimeMultipart)inm.getContent());
				isAttachment = (filename != null);
				
				
			}
		}
		else{
			// A single-part message counts as an attachment when the message itself carries a file
			// name.
			String filename = message.getFileName();
			isAttachment = (filename != null);
		}
		
		boolean isSeen =  false;
		// Only the last entry of the system-flag array is compared with SEEN; a null or empty
		// array leaves isSeen false.
		Flags.Flag[] flag = message.getFlags().getSystemFlags();
		if(flag!=null && flag.length != 0){
			isSeen = (flag.length>0) ? (flag[flag.length-1] == Flags.Flag.SEEN) : false;
			
		}
		
		
		// Seen gives not new; unseen during the initial listing gives not new; unseen at any later
		// time gives new.
		boolean isNew =  false;
		
		// not set 
		if(!isSeen){
			// cache contains no new messages
			if(isInitialRetrieve) isNew = false;
			else isNew = true;
		}
		
		// The cache is written before the header is returned, so the next listing reads these same
		// flags from disk.
		cacheMessage(uid,message,isAttachment, isSeen, isNew);
		
		// getSize may be -1 when the size is unknown, and the header and cache keep that value.
		return new MailHeader(email, subject, from, recipients, ccopies, message.getReceivedDate(), message.getSize(), uid, isAttachment, isSeen, isNew);
	
	}
	
	
	/**
	 * Searches a multipart for a part with a file name, recursing into nested multiparts and
	 * embedded multipart messages, and returns the name or null; it writes nothing. A hit in a
	 * nested structure returns at once, while a named part at this level lets the loop continue,
	 * so a later named part here replaces it.
	 */
	private String retrieveSubMultiPartAndCache(MimeMultipart subMP) throws MessagingException, IOException{
		
			int parts = subMP.getCount();
			String filename = null;
			for(int i=0; i<parts; i++){
				
				String ct = subMP.getBodyPart(i).getContentType();
				String fn = subMP.getBodyPart(i).getFileName();
				
				if(ct != null && !ct.equals(RFC822) && fn!=null){
					filename = fn;
				}
				
				else
				if(subMP.getBodyPart(i).getContent() instanceof MimeMultipart) {
					filename = retrieveSubMultiPartAndCache((MimeMultipart)subMP.getBodyPart(i).getContent());
					if(filename != null) return filename;
				}
				else
				if(subMP.getBodyPart(i).getContent() instanceof IMAPNestedMessage){
					/**
					 * An embedded message whose content is a multipart
					 * may carry attachments of its own.
					 */	
					
					IMAPNestedMessage inm = (IMAPNestedMessage) subMP.getBodyPart(i).getContent();
					if(inm.getContent() instanceof MimeMultipart){
						
						filename = retrieveSubMultiPartAndCache((MimeMultipart)inm.getContent());
						if(filename != null) return filename;
						
					}
				}
				
			}
			// Null when no qualifying part was found at this level or below.
			return filename;
	}
	
	
	/**
	 * Stores the keys from, to, cc, subject, date, size, isAttachment, isSeen and isNew.
	 * retrieveFromCache parses date, size and the three flags, so every key must be written here.
	 */
	private void cacheMessage(String uid, Message message, boolean isAttachment, boolean isSeen, boolean isNew) throws MessagingException, FileNotFoundException, IOException{
		
		// initialize properties object
		Properties headerProperties = new Properties();

		// from field
		String from = "";
		if (message.getFrom() != null && message.getFrom().length != 0){
			from = message.getFrom()[0].toString();
		}
		// A message without a From address is stored as an empty string, not left out.
		headerProperties.put("from", MimeUtility.decodeText(from));
		
		// recipients field
		String to = "";
		if (message.getRecipients(Message.RecipientType.TO) != null){
			Address[] recipients = message.getRecipients(Message.RecipientType.TO);
			for(int i=0;i<recipients.length;i++){
				to += MimeUtility.decodeText(message.getRecipients(Message.RecipientType.TO)[i].toString());
				// Addresses are joined with ";" and no trailing separator, e.g. two recipients A
				// and B give "A;B". A decoded address that contains ";" itself comes back as two
				// entries when read.
				if(i+1 < recipients.length) to += ";";
				
			}
		}
		headerProperties.put("to", to);

		// carbon copy recipients field
		String cc = "";
		if (message.getRecipients(Message.RecipientType.CC) != null){
			Address[] ccopies = message.getRecipients(Message.RecipientType.CC);
			for(int i=0;i<ccopies.length;i++){
				cc += MimeUtility.decodeText(message.getRecipients(Message.RecipientType.CC)[i].toString());
				if(i+1 < ccopies.length) cc += ";";
			}
		}
		headerProperties.put("cc", cc);

		// subject field
		String subject = "";
		if (message.getSubject() != null){
			subject = message.getSubject();
		}
		headerProperties.put("subject", MimeUtility.decodeText(subject));

		// received date field
		String date = "";
		if (message.getReceivedDate() != null){
			// A missing received date is stored as an empty string, which retrieveFromCache turns
			// back into null.
			date = sdf.format(message.getReceivedDate());
		}
		headerProperties.put("date", MimeUtility.decodeText(date));
		
		// mail size field
		headerProperties.put("size", message.getSize()+"");
		
		
		// is Attachment field
		headerProperties.put("isAttachment",isAttachment+"");
		
		
		// is Seen field 
		headerProperties.put("isSeen",isSeen+"");
		
		
		// is new field
		headerProperties.put("isNew", isNew+"");
		
		// store properties file
		
		storeProperties(uid, headerProperties);

	}
	
	
	/**
	 * Rebuilds a header from the cache file alone, without contacting the server.
	 */
	private MailHeader retrieveFromCache(String uid) throws MessagingException{
		
		
		try{
			Properties headerProperties = loadProperties(uid);
			
			String subject = headerProperties.getProperty("subject");
			String from = headerProperties.getProperty("from");
			
			
			String to = headerProperties.getProperty("to");
			List<String> recipients = new ArrayList<String>();
			if(to!=null){
				// split drops trailing empty strings but not a lone one, so a cached "" gives one
				// empty recipient, while "A;B" gives A and B.
				String[] tos = to.split(";");
				for(int i=0;i<tos.length;i++){
					recipients.add(tos[i]);
				}
			}
		
			String cc = headerProperties.getProperty("cc");
			List<String> ccopies = new ArrayList<String>();
			if(cc!=null){
				String[] ccs = cc.split(";");
				for(int i=0;i<ccs.length;i++){
					ccopies.add(ccs[i]);
				}
			}
			
			// Any non-empty date has to match sdf's pattern, otherwise a ParseException follows.
			Date date = headerProperties.getProperty("date").length() == 0 ? null : sdf.parse(headerProperties.getProperty("date"));
			// The size must be a decimal int; other text throws NumberFormatException, which is
			// not caught here.
			int size = (new Integer(headerProperties.getProperty("size"))).intValue();
			// Boolean accepts "true" in any case, and every other value, including a missing one,
			// gives false.
			boolean isAttachment = (new Boolean(headerProperties.getProperty("isAttachment"))).booleanValue();
			boolean isSeen = (new Boolean(headerProperties.getProperty("isSeen"))).booleanValue();
			boolean isNew = (new Boolean(headerProperties.getProperty("isNew"))).booleanValue();
			return new MailHeader(email, subject, from, recipients, ccopies, date, size, uid, isAttachment, isSeen, isNew);
			
		}catch(FileNotFoundException e){
			e.printStackTrace();
			throw new MessagingException("Error reading cache "+uid,e);
		}catch(IOException e){
			e.printStackTrace();
			throw new MessagingException("Error reading cache "+uid,e);
		}catch(ParseException e){
			e.printStackTrace();
			throw new MessagingException("Error parsing cache "+uid,e);
		}
	}
	
	
	//
	// Content and attachment download methods
	//
	
	
	public MailContentResponse getMailContent(MailContentRequest request) throws MessagingException, IOException{
		
	
		// Requires a UID, opens INBOX read-write, and collects the body text plus attachment
		// entries. Afterwards it marks the cache entry as seen and not new.
		if (request.getMessageUID() == null || request.getMessageUID().length() == 0) 
			throw new IllegalArgumentException("Missing MessageUID!");
		
		MailContentResponse response = null;
		try{
			System.out.println("Starting download...");
			// initialize variables
			connect(Folder.READ_WRITE);
			
			Message message = getMessageByUID(request.getMessageUID());
			// An unknown UID becomes a MessagingException, which the catch below wraps again.
			if(message == null) throw new MessagingException("Found no Message for UID "+request.getMessageUID());
			
			String content = null;
			String contentMimeType = null;
			List<MailAttachment> attachments = new ArrayList<MailAttachment>();
	
			/**
			 * A MimeMultiPart is a list of BodyParts which can contain:
			 * a content plain text/html
			 * a substructure MultiPart
			 * a attachment of different mime type
			 */
			if(message.getContent() instanceof MimeMultipart){
				MimeMultipart mm = (MimeMultipart) message.getContent();
				int parts = mm.getCount();
				
				for(int i=0; i<parts; i++){				
					// Each String part without a file name replaces the text chosen so far, so the
					// last such part of the top level is returned. Other parts are listed as
					// attachments only when they carry a file name.
					BodyPart bp = mm.getBodyPart(i);
					if(bp.getContent() instanceof String && bp.getFileName() == null){
						content = (String) bp.getContent();
						contentMimeType = bp.getContentType();
					}
					else if(bp.getContent() instanceof MimeMultipart){
						
						MailContent mc = parseSubMimeMultipart(request, (MimeMultipart)bp.getContent(), attachments);
						// Text already found at the top level wins over text inside the
						// sub-multipart, e.g. parts [text/plain, multipart/alternative] keep the
						// first text, while the sub-multipart's attachments are still collected.
						if(content != null)
							mc = new MailContent(content, contentMimeType);
											
						if(mc != null){
							content = mc.getContent();
							contentMimeType = mc.getContentMimeType();
							
						}
						else{
							// A sub-multipart without any text part leaves an empty plain-text
							// body.
							content = "";
							contentMimeType = "text/plain";
						}
						
					}
					else if(bp.getContent() instanceof IMAPNestedMessage){
						// An embedded message is shown as its header block followed by its body;
						// attachments inside it join the same list.
						MailContent mc = readIMAPNestedMessage(request, bp, attachments);
						
						if(mc != null){
							content = mc.getContent();
							contentMimeType = mc.getContentMimeType();
						}
						else{
							content = "";
							contentMimeType = "text/plain";
						}
					}
					else{
						// Non-text parts without a file name are dropped, since they could not be
						// requested for download.
						String filename = bp.getFileName();
						if(filename!=null){
							filename = MimeUtility.decodeText(filename);
							// The parameters are removed from the content type, e.g.
							// "application/pdf; name=x.pdf" becomes "application/pdf".
							String mimeType = getContentMimeType(bp.getContentType());
							int size = bp.getSize();
							addAttachment(request, filename, mimeType,size, attachments);
	
						}
					}
				}
			}
			else if(message.getContent() instanceof StreamSource){
				// A message whose whole body is a stream has no text; it is listed as one
				// attachment when the message carries a file name.
				content = "";
				contentMimeType = "text/plain";
				readStream(request, message,attachments);
			}
			else if(message.getContent() instanceof BASE64DecoderStream){
				content = "";
				contentMimeType = "text/plain";
				readStream(request, message, attachments);
			}
			else{	
				// A single-part text message is returned as is, with its full content type,
				// parameters included.
				if(message.getContent() instanceof String){
					content = (String)message.getContent();
					contentMimeType = message.getContentType();
				}
				else{
					content = "";
					contentMimeType = "text/plain";
					readStream(request, message, attachments);
				}
			}
			
			// These rewrite the cache file. If this UID was never cached, loadProperties throws
			// FileNotFoundException, which the IOException catch below rethrows, so text can only
			// be fetched for messages already listed or counted.
			resetNew(request.getMessageUID(), false);
			resetSeen(request.getMessageUID(), true);
			
			String subject = "";		
			if(message.getSubject() != null) subject = message.getSubject();
			
			// Only the subject is decoded; the body text is returned as JavaMail produced it.
			response = new MailContentResponse(email, request.getMessageUID(), MimeUtility.decodeText(subject), content, contentMimeType, attachments);
		
		}
		catch(MessagingException ex){
			ex.printStackTrace();
			throw new MessagingException("Error downloading message!", ex);
		}
		catch(IOException io){
			io.printStackTrace();
			// Also covers a missing cache file, so callers cannot tell that case apart from a
			// failed body read except through the cause.
			throw new IOException("Error getting message content!", io);
		}
		finally{
			try{		
				// close folder and/or store and release resources
				if(folder!=null && folder.isOpen()) folder.close(true);
				if(store!=null) store.close();
				
				
			}catch(MessagingException me){
				me.printStackTrace();
				throw new MessagingException("JavaMail exception in shutting down MailProcessor!", me);
			}
		}
		
		
		
		return response;
		
	}
	
	
	/**
	 * IMAP looks the UID up on the server; POP3 compares it with every prefetched UID in turn.
	 * Returns null when nothing matches or the folder is of another type.
	 */
	private Message getMessageByUID(String uid) throws MessagingException {
		
		Message[] msgs = fetchMessagesWithUIDs();
		
		// IMAP looks the message up directly by its uid
		if(folder instanceof IMAPFolder){
			// The UID must be a decimal number; otherwise a NumberFormatException escapes the
			// MessagingException handling.
			return ((IMAPFolder)folder).getMessageByUID(new Long(uid).longValue());
		}
		if(folder instanceof POP3Folder){
			
			for(int i=0; i<msgs.length; i++){
				String messageUID = ((POP3Folder)folder).getUID(msgs[i]);
				if(messageUID.equals(uid)) return msgs[i];
		
			}
		}
		return null;
	}
	
	
	/**
	 * Walks a multipart depth first, adding named text parts and stream parts to attachments, and
	 * returns the last body text found in the tree, or null.
	 */
	private MailContent parseSubMimeMultipart(MailContentRequest request, MimeMultipart subMultipart, List<MailAttachment> attachments) throws MessagingException, IOException{
	
		MailContent mc = null;
		int subParts = subMultipart.getCount();
		
		for(int i=0; i<subParts; i++){
			BodyPart subBP = subMultipart.getBodyPart(i);
			if(subBP.getContent() instanceof String){
				
				String content = (String) subBP.getContent();
				String contentMimeType = subBP.getContentType();
				String filename = subBP.getFileName();
				
				// a text part with a file name is an attachment
				if(filename != null){
					// A text part with a file name is listed as an attachment and does not become
					// the body.
					readStream(request, subBP,attachments);
					
				}
				
				else{
					mc = new MailContent(content, contentMimeType);

				}
				
			}
			
			else if(subBP.getContent() instanceof MimeMultipart){
				
				MailContent subMC = parseSubMimeMultipart(request, (MimeMultipart)subBP.getContent(), attachments);
				// A nested multipart replaces the current text only when it found text of its own.
				if(subMC != null) mc = subMC;
			}
			
			else if(subBP.getContent() instanceof com.sun.mail.imap.IMAPNestedMessage){
				// An embedded message always replaces the current text, even when
				// readIMAPNestedMessage returns null.
				mc = readIMAPNestedMessage(request, subBP, attachments);
			}
			
			else if(subBP.getContent() instanceof StreamSource){
				readStream(request, subBP,attachments);
			}
			
			
			else if(subBP.getContent() instanceof com.sun.mail.util.BASE64DecoderStream){
				readStream(request, subBP,attachments);
			}
			
			
		}
		
		return mc;
	}
	
	/**
	 * Returns the embedded message's text with a header block in front, e.g. "Date: …\nFrom:
	 * A\nTo: B; C\nSubject: S" followed by three newlines and the body. Returns null when the
	 * content is neither a multipart nor a string.
	 */
	private MailContent readIMAPNestedMessage(MailContentRequest request, BodyPart bodyPart, List<MailAttachment> attachments) throws IOException, MessagingException, UnsupportedEncodingException{
		
		IMAPNestedMessage inm = (IMAPNestedMessage) bodyPart.getContent();
		if(inm.getContent() instanceof MimeMultipart){
			
			StringBuffer contentBuffer = new StringBuffer();
			
			// The sent date is appended through Date.toString, and a missing date shows as "Date:
			// null".
			contentBuffer.append("Date: "+inm.getSentDate());
			Address[] from = inm.getFrom();
			
			if(from != null && from.length!=0){
				contentBuffer.append("\nFrom: "+ MimeUtility.decodeText(from[0].toString()));
			}

			// getAllRecipients combines To, Cc and Bcc, so the To line lists all of them.
			Address[] to = inm.getAllRecipients();
			
			if(to != null && to.length!=0){
				contentBuffer.append("\nTo: ");
				
				for(int j=0; j<to.length; j++){		
					contentBuffer.append(MimeUtility.decodeText(to[j].toString()));
					if(j+1 < to.length) contentBuffer.append("; ");
					
				}
				
			}
			
			if(inm.getSubject() != null) {
				contentBuffer.append("\nSubject: "+MimeUtility.decodeText(inm.getSubject()));
			}
			
			// Attachments inside the embedded message are added with the outer request's UID, so
			// their links point at the outer message, and getMailAttachment searches into embedded
			// messages to find them.
			MailContent mc = parseSubMimeMultipart(request, (MimeMultipart)inm.getContent(), attachments);
			// An embedded multipart without text still returns the header block, followed by an
			// empty body.
			if(mc == null) mc = new MailContent("", "text/plain");
		
			
			contentBuffer.append("\n\n\n"+ mc.getContent());
			mc.setContent(contentBuffer.toString());
			return mc;
		}
		
		// plain text embedded message
		else if(inm.getContent() instanceof String){
			String content = (String) inm.getContent();
			String contentMimeType = inm.getContentType();
			
			StringBuffer contentBuffer = new StringBuffer();
			
			contentBuffer.append("Date: "+inm.getSentDate());
			Address[] from = inm.getFrom();
			
			if(from != null && from.length!=0){
				contentBuffer.append("\nFrom: "+ MimeUtility.decodeText(from[0].toString()));
			}

			Address[] to = inm.getAllRecipients();
			
			if(to != null && to.length!=0){
				contentBuffer.append("\nTo: ");
				
				for(int j=0; j<to.length; j++){		
					contentBuffer.append(MimeUtility.decodeText(to[j].toString()));
					if(j+1 < to.length) contentBuffer.append("; ");
					
				}
				
			}
			
			if(inm.getSubject() != null) {
				contentBuffer.append("\nSubject: "+MimeUtility.decodeText(inm.getSubject()));
			}
			
			
			contentBuffer.append("\n\n\n"+ content);
			content = contentBuffer.toString();

			return new MailContent(content, contentMimeType);
		}
		
		// Callers turn null into an empty plain-text body or leave the previous text in place.
		return null;
	}
	
	
	/**
	 * Lists the whole message as one attachment. The name is null when the message has none, and
	 * addAttachment then adds nothing.
	 */
	private void readStream(MailContentRequest request, Message message, List<MailAttachment> attachments) throws MessagingException, UnsupportedEncodingException, IOException{
		
		
		
		String filename = message.getFileName();
		if(filename != null) filename = MimeUtility.decodeText(filename);
		
		String mimeType = getContentMimeType(message.getContentType());
		int size = message.getSize();
		
		addAttachment(request, filename, mimeType,size, attachments);
		
	}
	
	

	/**
	 * Same as the Message overload, but for a single body part inside a multipart.
	 */
	private void readStream(MailContentRequest request, BodyPart bodyPart, List<MailAttachment> attachments) throws MessagingException, UnsupportedEncodingException, IOException{
		
		
		String filename = bodyPart.getFileName();
		if(filename != null) filename = MimeUtility.decodeText(filename);
		
		String mimeType = getContentMimeType(bodyPart.getContentType());
		int size = bodyPart.getSize();
		
		addAttachment(request, filename, mimeType,size, attachments);
		
	}

	private void addAttachment(MailContentRequest request, String filename, String mimeType,
			int size,List<MailAttachment> attachments)  throws MessagingException, UnsupportedEncodingException, IOException{
		// All query values are UTF-8 URL-encoded so that separators in a file name survive; "a
		// b&c.pdf" becomes "a+b%26c.pdf". The mimeType passed in must not be null, and a part
		// without a file name is not listed, since it cannot be requested for download.
		if(filename == null) return;
		// The link carries the account, message UID, decoded file name and bare mime type as a
		// relative URL.
		String url = "LoaderServlet?Act=mailAttachmentDownload&email="+URLEncoder.encode(email,"UTF-8")+"&messageUID="+URLEncoder.encode(request.getMessageUID()+"","UTF-8")+"&filename="+URLEncoder.encode(filename,"UTF-8") +"&mimeType="+ URLEncoder.encode(mimeType,"UTF-8");
		attachments.add(new MailAttachment(email, request.getMessageUID(), filename, size, mimeType, url));
	}
	
	
	
	/**
	 * Searches the message depth first for the first part whose decoded file name equals the
	 * requested name, descending into nested multiparts and embedded messages, and returns its
	 * decoded bytes. The response's mime type is taken from the request, not from the part. An
	 * empty match returns null, and no match ends in an IOException.
	 */
	public MailAttachmentResponse getMailAttachment(MailAttachmentRequest request) throws MessagingException, IOException{
		
		if (request.getMessageUID() == null || request.getMessageUID().length() == 0) 
			throw new IllegalArgumentException("Missing MessageUID!");
		
	
		if(request.getFileName() == null) throw new IllegalArgumentException("Attachment Filename is null!");
		// The name has to be non-empty because matching compares it exactly with the decoded part
		// names.
		if(request.getFileName().length() == 0) throw new IllegalArgumentException("Attachment Filename is empty!");
		
		try{
			System.out.println("Starting download...");
			// initialize variables
			connect(Folder.READ_ONLY);
			
			Message message = getMessageByUID(request.getMessageUID());
			if(message == null) throw new MessagingException("Found no message for UID "+request.getMessageUID());
			// The whole message's own file name is used only when the body is neither a multipart
			// nor an embedded message.
			String fileName = message.getFileName();
			
			if(message.getContent() instanceof MimeMultipart){
				MimeMultipart mm = (MimeMultipart)message.getContent();	
				int parts = mm.getCount();
				
				for(int i=0; i<parts; i++){
					BodyPart bp = mm.getBodyPart(i);
					
					
					String bpFileName = bp.getFileName();
					
								
				
					// The match is exact and case-sensitive, and the first matching part in
					// document order wins when names repeat.
					if(bpFileName != null && MimeUtility.decodeText(bpFileName).equals(request.getFileName())){
						// getInputStream yields the content with its transfer encoding removed,
						// e.g. base64 already decoded.
						byte[] content = getBytes(bp.getInputStream());
						if(content == null || content.length == 0) return null;
						else return new MailAttachmentResponse(request.getEmail(), content, request.getFileName(), request.getMimeType());
					}
					
					else if(bp.getContent() instanceof MimeMultipart){
						MailAttachmentResponse multipartResponse = getSubMimeAttachment(request, (MimeMultipart)bp.getContent());
						if(multipartResponse != null) return multipartResponse;
					}
					
					else if(bp.getContent() instanceof IMAPNestedMessage){
						IMAPNestedMessage inm = (IMAPNestedMessage) bp.getContent();
						if(inm.getContent() instanceof MimeMultipart){
							MailAttachmentResponse nestedResponse = getSubMimeAttachment(request, (MimeMultipart)inm.getContent());
							if(nestedResponse != null) return nestedResponse;
						}
					}
					
					
				}
			}
			
			else if(message.getContent() instanceof IMAPNestedMessage){
				IMAPNestedMessage inm = (IMAPNestedMessage) message.getContent();
				if(inm.getContent() instanceof MimeMultipart){
					return getSubMimeAttachment(request, (MimeMultipart)inm.getContent());
				}
			}
			else if(fileName != null && MimeUtility.decodeText(fileName).equals(request.getFileName())){
				byte[] content = getBytes(message.getInputStream());
				if(content == null || content.length == 0) return null;
				else return new MailAttachmentResponse(request.getEmail(), content, request.getFileName(), request.getMimeType());
			}
			
			// Reached when no part matched; the catch below wraps this exception again.
			throw new IOException("Could not downlod "+request.getFileName());
		
		}
		catch(MessagingException ex){
			ex.printStackTrace();
			throw new MessagingException("Error downloading message!", ex);
		}
		catch(IOException io){
			io.printStackTrace();
			throw new IOException("Error getting message content!", io);
		}
		finally{
			try{		
				// close folder and/or store and release resources
				if(folder!=null && folder.isOpen()) folder.close(true);
				if(store!=null) store.close();
			
			}catch(MessagingException me){
				me.printStackTrace();
				throw new MessagingException("JavaMail exception in shutting down MailProcessor!", me);
			}
		}
		
		
	}
	
	
	/**
	 * Returns null both when nothing matches and when the match is empty, so the caller goes on
	 * searching later parts in either case.
	 */
	private MailAttachmentResponse getSubMimeAttachment(MailAttachmentRequest request, MimeMultipart subMultipart) throws MessagingException, IOException{
		
		int subParts = subMultipart.getCount();
		
		for(int i=0; i<subParts;i++){
			BodyPart subBP = subMultipart.getBodyPart(i);
			String fileName = subBP.getFileName();
			if(fileName != null && MimeUtility.decodeText(fileName).equals(request.getFileName())){
				byte[] content = getBytes(subBP.getInputStream());
				if(content == null || content.length == 0) return null;
				else return new MailAttachmentResponse(request.getEmail(), content, request.getFileName(), request.getMimeType());		
				
			}
			
			else if(subBP.getContent() instanceof MimeMultipart){
				MailAttachmentResponse response = getSubMimeAttachment(request, (MimeMultipart)subBP.getContent());
				if(response != null) return response;
			}
			else if(subBP.getContent() instanceof IMAPNestedMessage){
				IMAPNestedMessage inm = (IMAPNestedMessage) subBP.getContent();
				if(inm.getContent() instanceof MimeMultipart){
					MailAttachmentResponse response = getSubMimeAttachment(request, (MimeMultipart)inm.getContent());
					if(response != null) return response;
				}
			}
			
		}
		
		return null;
		
	}
	
	
	
	/**
	 * Applies each modification in order. A delete sets DELETED and removes the cache file;
	 * anything else sets SEEN on the server and in the cache. Flagged deletions are expunged by
	 * close(true) in the finally block. A null or empty request returns before connecting.
	 */
	public void modifyMail(MailModificationRequest request) throws MessagingException, IOException{
		
		if (request == null  || request.getModification() == null) return;
		
		List<MailModification> modifications = request.getModification();
		if(modifications.size()==0) return;

		try{
			
			System.out.println("Starting download...");
			
			connect(Folder.READ_WRITE);
				
			for(MailModification modification : modifications){
				
				Message message = getMessageByUID(modification.getMessageUID());
				// An unknown UID stops the loop, but modifications already applied remain, and the
				// finally close still expunges their deletions.
				if(message == null) throw new MessagingException("Found no Message for UID "+modification.getMessageUID());
	
				// In the else branch the SEEN flag takes the requested value, so a modification
				// can also mark a message unread.
				if(modification.isDelete()) message.setFlag(Flags.Flag.DELETED, modification.isDelete());
				else message.setFlag(Flags.Flag.SEEN, modification.isSeen());
				// Runs only after the server flag was set, so a failed setFlag leaves the cache
				// unchanged.
				modifyCache(modification);
			}
		}
		catch(MessagingException ex){
			ex.printStackTrace();
			throw new MessagingException("Error downloading message!", ex);
		}
		finally{
			try{		
				// close folder and/or store and release resources
				if(folder!=null && folder.isOpen()) folder.close(true);
				if(store!=null) store.close();
				
			}catch(MessagingException me){
				me.printStackTrace();
				throw new MessagingException("JavaMail exception in shutting down MailProcessor!", me);
			}
		}
	
	}
	
	
	/**
	 * Deleting ignores whether a cache file existed. Setting seen needs an existing cache file;
	 * otherwise a FileNotFoundException propagates past modifyMail's MessagingException catch.
	 */
	private void modifyCache(MailModification modification) throws FileNotFoundException, IOException{
		if(modification.isDelete()){
			cacheFile(modification.getMessageUID()).delete();
		}
		else{
			
			resetSeen(modification.getMessageUID(), modification.isSeen());
		}
	}
	
	
	//
	// Properties methods
	//
	
	
	private void resetSeen(String uid, boolean seen) throws FileNotFoundException, IOException{
		
		//  reset settings in properties file	
		Properties headerProperties = loadProperties(uid);
		
		// reset is Seen field 
		headerProperties.put("isSeen",seen+"");
		
		// renew properties file
		storeProperties(uid, headerProperties);
		
		
	}
	
	/**
	 * Read-modify-write of a single key, leaving the other cached fields intact; resetSeen above
	 * does the same for isSeen.
	 */
	private void resetNew(String uid, boolean isNew) throws FileNotFoundException, IOException{
		
		//  reset settings in properties file	
		Properties headerProperties = loadProperties(uid);
		
		// reset is New field 
		headerProperties.put("isNew",isNew+"");
		
		// renew properties file
		storeProperties(uid, headerProperties);
		
		
	}
	
	/**
	 * Loads the cache file for a UID and rethrows any failure after printing it; a rejected UID
	 * fails inside cacheFile before a stream is opened.
	 */
	private Properties loadProperties(String uid) throws FileNotFoundException, IOException{
		
		FileInputStream fis = null;
		Properties headerProperties = null;
		try{
			fis = new FileInputStream(cacheFile(uid));
			headerProperties = new Properties();
			headerProperties.load(fis);
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
			throw e;
		}
		catch(IOException e){
			e.printStackTrace();
			throw e;
		}
		finally{
			// Closes the stream whether or not loading succeeded.
			if(fis!=null) fis.close();
		}
		
		return headerProperties;
		
	}
	
	/**
	 * Rewrites the whole file; Properties.store also writes a timestamp comment line at the top.
	 */
	private void storeProperties(String uid, Properties headerProperties) throws FileNotFoundException, IOException{
		
		FileOutputStream fos = null;

		try{
			fos = new FileOutputStream(cacheFile(uid));
			headerProperties.store(fos, null);
		}
		catch(FileNotFoundException e){
			e.printStackTrace();
			throw e;
		}
		catch(IOException e){
			e.printStackTrace();
			throw e;
		}
		finally{
			if(fos!=null) fos.close();
		}
		
	}
	
	
	
	
	//
	// Utility methods
	//
	
	
	/**
	 * Returns the mime type of a content type without its parameters.
	 */
	private String getContentMimeType(String contentType) {
		
		if(contentType == null) return null;
		// Returns everything before the first ";", e.g. "text/plain; charset=UTF-8" gives
		// "text/plain". Null stays null, which URLEncoder.encode in addAttachment does not accept.
		if(contentType.indexOf(";")==-1) return contentType;
		else return contentType.substring(0, contentType.indexOf(";"));
		
	}
	
	/**
	 * Returns the value of the name parameter of a content type, without quotes.
	 */
	@SuppressWarnings("unused")
	private static String getContentName(String contentType){
		
		// Needs a ";" and "name=". For 'application/pdf; name="a.pdf"' the tail starts at "name=",
		// the value runs to the end or the next ";", and removing the quotes gives a.pdf.
		if(contentType == null) return null;
		if(contentType.indexOf(";")==-1) return null;
		if(contentType.indexOf("name=")==-1) return null;
		
		String filename = null;
		contentType = contentType.substring(contentType.indexOf("name="), contentType.length());
		if(contentType.indexOf(";")==-1){
			filename = contentType.substring(contentType.indexOf("name=")+5, contentType.length());
		} 
		else{
			filename = contentType.substring(contentType.indexOf("name=")+5, contentType.indexOf(";"));
		}
		return filename.replaceAll("\"", "");
	}
	
	
	/**
	 * Utility method for converting input streams into byte arrays
	 * 
	 * @param in
	 * @return
	 * @throws IOException
	 */
	private byte[] getBytes(InputStream in) throws IOException {
		// A null stream gives null, which callers treat the same as empty content.
		if(in==null) return null;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] bytes = getBytes(in, out);
		out.close();
		return bytes;
	}
	
	private byte[] getBytes(InputStream in, ByteArrayOutputStream out) throws IOException {
		// Copies in 64 KiB chunks until end of stream, so the whole attachment is held in memory.
		byte[] buffer = new byte[64 * 1024];
		int bytes = 0;
		while ((bytes = in.read(buffer)) != -1) {
		out.write(buffer, 0, bytes);
		}
		return out.toByteArray();
	}
	
	
	
	
	
	
	
	//
	// connection methods
	//
	
	
	private void connect(int mode) throws MessagingException {
		
		// Opens a fresh session, store and INBOX for each operation and leaves them in the store
		// and folder fields for the caller to close.
		try {
			/*
			 * Create a session from the system properties.
			 */
			Properties props = System.getProperties();
			Session session = Session.getInstance(props,
					new PassAuthenticator(username, password));
	
			/*
			 * Connect to the mail server. The connection stays open
			 * until the close() method is called on the store.
			 */
			store = session.getStore(mailboxType);
			// Credentials are passed explicitly, and the authenticator supplies the same pair when
			// the session asks for it.
			store.connect(server, username, password);
				
			/*
			 * Get the INBOX folder.
			 */
			folder = store.getDefaultFolder();
			
			// INBOX is looked up under the default folder; the other folders of the account are
			// never opened.
			folder = folder.getFolder("INBOX");
			
			/*
			 * Finally, open the folder in the requested mode.
			 */
			folder.open(mode);
			
		} catch (NoSuchProviderException npe) {
			/*
			 * Thrown if the jar for the provider is not found.
			 */
			npe.printStackTrace();
			System.out.println("The JavaMail provider could not be loaded, possible cause missing JavaMail jar in classpath"+npe);
			// Rethrown unchanged so callers can distinguish a missing provider from a server
			// failure.
			throw npe;
		} catch(MessagingException me){
			me.printStackTrace();
			// If the store connected but the folder failed to open, the store field is already set
			// and the caller's finally block closes it.
			throw new MessagingException("JavaMail exception in shutting down MailProcessor!", me);
		}
	
	}
	
	// a JavaMail thing to handle ticket/password
	class PassAuthenticator extends Authenticator {
		
		String userName;

		String password;

		public PassAuthenticator(String userName, String password) {
			this.userName = userName;
			this.password = password;
		}

		/**
		 * Returns the same user name and password for every authentication request of the session.
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			return new PasswordAuthentication(userName, password);
		}
	}
	
	// internal content representation class
	class MailContent{
		
		/**
		 * Body text chosen for display, paired with contentMimeType, which is either the part's
		 * full content type or "text/plain" when no text was found.
		 */
		String content;
		String contentMimeType;

		public MailContent(String content, String contentMimeType){
			setContent(content);
			setContentMimeType(contentMimeType);
		} 
		
		
		/**
		 * Used by readIMAPNestedMessage to put the header block in front of the parsed body.
		 */
		public void setContent(String content){
			this.content = content;
		}
		
		public String getContent(){
			return content;
		}
		
		public void setContentMimeType(String contentMimeType){
			this.contentMimeType = contentMimeType;
		}
		
		public String getContentMimeType(){
			return contentMimeType;
		}

	}
	
	
	
	
	
	
}

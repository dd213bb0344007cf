/*
 * Receives ebMS submissions by mail and forwards them to an XDS repository. start polls a mailbox
 * through MailDownloader, and the handler it registers logs each message and derives a folder name
 * from the multipart boundary. The handler saves every part there through handleDocument and
 * getFile, then passes the metadata and the documents to XdsOfflineSourceRequest. The repository
 * answer arrives later on the listener callbacks together with the MailData built in the handler.
 * The folder name stored in that MailData lets the success callback remove the saved files before
 * the reply mail goes out.
 */
package com.lanbelor.xds.io.offline.receiver;

import com.lanbelor.configuration.xds.actor.XdsDomainCreator;
import com.lanbelor.configuration.xds.actor.XdsSourceCreator;
import com.lanbelor.configuration.xds.dataobjects.XdsDomain;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.xds.io.offline.OfflineDocumentItem;
import com.lanbelor.xds.io.offline.SoapOfflineResponseListener;
import com.lanbelor.xds.io.offline.XdsOfflineSourceRequest;
import com.lanbelor.xml.reader.XmlReader;
import com.sun.mail.imap.IMAPNestedMessage;
import com.sun.mail.util.BASE64DecoderStream;
import com.sun.mail.util.QPDecoderStream;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;

import javax.mail.BodyPart;
import javax.mail.Flags;
import javax.mail.Header;
import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Multipart;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.SharedByteArrayInputStream;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

/**
 * Polls a mailbox, prints each message and its parts, and writes attachments into a folder named
 * after the boundary, then sends the submission set (the part SubmitObjectRequest) with the
 * documents (the other parts with a content id) to the repository. On a SOAP success it marks the
 * mail deleted, removes the files and mails the response back.
 */
public class ClientMailDownloader implements SoapOfflineResponseListener
{
	// test method; the repository URL may be given as first argument
	public static void main(String[] agrs)
	throws Exception
	{
		// The first argument, when given, is the repository URL; otherwise a built-in default URL
		// is used.
		new ClientMailDownloader(agrs.length>0 ? agrs[0] : "http://repository.example:8081/XDS/repository/soap").start();
	}

	
	/**
	 * Set once in the constructor with this object as its response listener, so repository answers
	 * come back to onSoapErrorResponse and onSoapSuccessResponse. Every handled message shares
	 * this object.
	 */
	private XdsOfflineSourceRequest offline = null;
	private String repository_url = null;
	
	public ClientMailDownloader(String repository_url)
	throws Exception
	{
		// Both creators are called with null for every argument except the domain that is passed
		// on to the source.
		XdsDomain xds_domain = new XdsDomainCreator().config(null, null);
		XdsSource xds_source = new XdsSourceCreator().config(null, xds_domain);
		
		offline = new XdsOfflineSourceRequest(xds_source);
		offline.addSoapResponseListener(this);
		this.repository_url = repository_url;
	}
	
	/**
	 * Starts the poller and returns it, and each fetched message is processed in handleMessage.
	 * Every exception there is caught and printed, so handleMessage always returns normally.
	 */
	public MailDownloader start()
	{
		// The mailbox comes from the settings (system properties) mail.host, mail.user, mail.password and mail.store.protocol
		MailDownloader client = new MailDownloader(System.getProperty("mail.user", "mailuser"), System.getProperty("mail.password", "PASSWORD_PLACEHOLDER"),
				System.getProperty("mail.host", "203.0.113.10"), 30L, System.getProperty("mail.store.protocol", "imap"));
		client.setHandler(new EmailHandler()
		{
			@Override
			public void handleMessage(Message message)
			{
				try 
				{
					String from          = null;
					String received      = null;
					String subject       = null;
					boolean isSeen       = false;
					
					Enumeration<?> en  = message.getAllHeaders();
					message.getContent();
					 
					
					while(en.hasMoreElements())
					{
						Header h = (Header)en.nextElement();					
						String headerName = h.getName();
						
						if(headerName.equalsIgnoreCase("From"))
								from     = h.getValue();
						else if(headerName.equalsIgnoreCase("Date"))
								received = h.getValue();
						else if(headerName.equalsIgnoreCase("Subject"))
								subject  = h.getValue();
						
						System.out.println(h.getName()+": "+h.getValue());
					}
					
					long start = System.currentTimeMillis();
					Flags.Flag[] flag = message.getFlags().getSystemFlags();
					System.out.println("message.getFlags().getSystemFlags() "+(System.currentTimeMillis()-start));				
					
					// isSeen is true only when SEEN is the last entry of the system flags. A null
					// or empty flag array leaves it false.
					if(flag!=null && flag.length!=0)
					{
						System.out.println("flag.length "+flag.length);
						isSeen             = (flag[flag.length-1]==Flags.Flag.SEEN);						
					}

					start = System.currentTimeMillis();
		            Object o = message.getContent();
		            System.out.println(message.getContentType());
		            boolean isAttachment = (o instanceof MimeMultipart);
					System.out.println("isAttachment "+isAttachment);

		            if(isAttachment)
					{		            	
		                MimeMultipart mm = (MimeMultipart) message.getContent();
		                int parts        = mm.getCount();
		                
		                String filename = null;
		                System.out.println("parts "+parts);
		                String fn;
		                Object obj;
		                String mc;
						// This first pass only prints each part, following nested multiparts down
						// to their first text. It keeps the last non-null file name for the log.
						for (int i=0; i<parts; i++) 
						{
							BodyPart bp = mm.getBodyPart(i);
							System.out.println("ContentType "+bp.getContentType());
							if (bp.getContent() instanceof MimeMultipart)
							{
								mc = parseSubMimeMultipart((MimeMultipart)bp.getContent());
								System.out.println(mc);
							}
							
							fn = bp.getFileName();
							System.out.println(i+" fn "+fn);
		                    if(fn!=null)
		                    	filename = fn;
		                    
		                    obj = bp.getContent();	                    
		                    if(obj instanceof IMAPNestedMessage)
		                    {
		                    	System.out.println(obj);
		                    	System.out.println(((IMAPNestedMessage)obj).getContent());		                    	
		                    }
						}
						System.out.println("filename "+filename);
		            }
		            
					System.out.println("isAttachment "+isAttachment); 
		            System.out.println(o);
		            
					System.out.println(from);
					System.out.println(received);
					System.out.println(subject);
					System.out.println(message.getSize());
					System.out.println(message.getMessageNumber());
					System.out.println(isSeen);		            

					System.out.println("--------------------------------------");	
					
					String content_type = message.getContentType();
					// The value starts 10 characters after boundary=, which skips the nine
					// characters of boundary= and the opening quote. For multipart/related;
					// boundary="abc" this gives abc" here, and boundary_code drops the final
					// character to give abc. When the value holds an equals sign, only the text
					// after the first one is kept.
					String boundary = content_type.substring(content_type.indexOf("boundary=")+10, content_type.length());					
					String boundary_code = boundary.substring(
							boundary.indexOf("=")+1,
							boundary.length()-1);
					
	                // In the second pass each part is written into the folder named after
	                // boundary_code and collected with its MIME type and content id.
	                if (message.getContent() instanceof MimeMultipart) {
	    					        	
	                    MimeMultipart mm = (MimeMultipart) message.getContent();
	                    List<OfflineDocument> l = new ArrayList<OfflineDocument>();
	                    
	                    OfflineDocument od;
	                    
	                    for (int i=0, parts=mm.getCount(); i<parts; i++) 
						{
	                    	od = handleDocument(mm.getBodyPart(i), boundary_code);
	                    	if(od!=null)
	                    		l.add(od);
						}
	                    
	                    // The MailData passed to the request carries the first Reply-To address,
	                    // for which JavaMail falls back to From when there is none, and the CC
	                    // addresses joined into one string. It also carries the folder name
	                    // reduced by lastPathElement exactly as getFile reduces it, so the success
	                    // callback finds the same folder.
	                    Document submission_set = null;
	                    List<OfflineDocumentItem> items = new ArrayList<OfflineDocumentItem>();
	                    for(OfflineDocument d : l)
	                    {
	                    	// A content id containing SubmitObjectRequest marks the metadata,
	                    	// which is parsed into a DOM. If several parts match, the last one
	                    	// wins, and if none does, submission_set stays null. Parts without a
	                    	// content id are saved to disk but not sent.
	                    	if(d.getContentID()!=null && d.getContentID().indexOf("SubmitObjectRequest")!=-1)
	                    		submission_set = new XmlReader().read(d.getDocument());
	                    	else if(d.getContentID()!=null)
	                    		items.add(d);
	                    }
	                    // The success mail goes back to the sender.
	                    offline.request(submission_set, items.toArray(new OfflineDocumentItem[0]), repository_url,
	                    		new MailData(message, message.getReplyTo()[0], InternetAddress.toString(message.getRecipients(Message.RecipientType.CC)), lastPathElement(boundary_code)));
		            }
				} 
				catch (MessagingException e){e.printStackTrace();} 
				catch (IOException e) {e.printStackTrace();}
				catch (Exception e) {e.printStackTrace();}
			}	        		    
		});
		client.start();
		return client;
	}
	
	/**
	 * Searches depth first for the first part whose content is a String and returns that text as
	 * soon as it is found at any level. Returns null when no branch holds text.
	 */
	private String parseSubMimeMultipart(MimeMultipart subMultipart) throws MessagingException, IOException
	{			
		 System.out.println("\n\nparseSubMimeMultipart");
		 
		 int subParts          = subMultipart.getCount();
		 BodyPart subBP;
		 String mc;
		 
		 for (int i=0; i<subParts; i++) 
		 {
			subBP = subMultipart.getBodyPart(i);
			if(subBP.getContent() instanceof String)
				return (String)subBP.getContent();

			if (subBP.getContent() instanceof MimeMultipart)
			{
				mc = parseSubMimeMultipart((MimeMultipart)subBP.getContent());
				if(mc!=null)
					return mc;
			}
		 }
		 
		 return null;
	}
	
	/**
	 * Logs the part's headers and details and reads its decoded bytes, then saves them in the
	 * boundary folder. It wraps the file with the MIME type stripped of parameters and with the
	 * first content-id value, or null when the part has none.
	 */
	private OfflineDocument handleDocument(BodyPart document, String boundary_code) throws IOException, MessagingException
	{
		System.out.println("------------------------------------------------------------------------------------");
		Enumeration<?> en    = document.getAllHeaders();
		while(en.hasMoreElements())
		{
			Header h = (Header)en.nextElement();					
			System.out.println(h.getName()+": "+h.getValue());
		}
		System.out.println(document.getContent());
		System.out.println(document.getContent().getClass());
		System.out.println(document.getContentType());
		System.out.println(document.getFileName());
		System.out.println(document.getSize());
		System.out.println("------------------------------------------------------------------------------------");

		byte[] content = null;
		
		// The bytes are taken according to the content object's type (the decoder streams give them
		// decoded; text/xml may come as a StreamSource). Any other type is read from the part's input stream.
		if(document.getContent() instanceof BASE64DecoderStream)
			content = this.getBytes((BASE64DecoderStream)document.getContent()); 
		else if(document.getContent() instanceof String)
			content = ((String)document.getContent()).getBytes();
		else if(document.getContent() instanceof SharedByteArrayInputStream)
			content = this.getBytes((SharedByteArrayInputStream)document.getContent());
		else if(document.getContent() instanceof QPDecoderStream)
			content = this.getBytes((QPDecoderStream)document.getContent());
		else if(document.getContent() instanceof StreamSource)
			content = this.getBytes(document.getInputStream());
		else
			content = this.getBytes(document.getInputStream());
		
		if(document.getHeader("content-id")==null)
			return new OfflineDocument(getMimeType(document.getContentType()), null, getFile(boundary_code, content, document.getFileName()));
		else 
			return new OfflineDocument(getMimeType(document.getContentType()), document.getHeader("content-id")[0], getFile(boundary_code, content, document.getFileName()));
	}
    
	/**
	 * Keeps what comes before the first semicolon, so text/xml; charset=UTF-8 gives text/xml. A
	 * type without a semicolon is returned unchanged.
	 */
	private String getMimeType(String content_type)
	{
		if(content_type.indexOf(";")==-1)
			return content_type;
		else
			return content_type.substring(0, content_type.indexOf(";"));
	}
	
    /**
     * The folder is created relative to the working directory, and a folder that already exists is
     * reused. An existing file with the same name is overwritten. A null filename gets a unique
     * generated name in the folder.
     */
    private File getFile(String dir, byte[] content, String filename) throws IOException
    {
    	// keep only the last path element of the folder and attachment names
    	String folder = lastPathElement(dir);
    	// If the folder cannot be created, opening the file below fails with a
    	// FileNotFoundException.
    	File f = new File(folder);
    	f.mkdir();
    	// For a null filename, createTempFile makes an empty file with a unique name in the
    	// folder, and the write below then fills it with the content.
    	String name = filename == null ? File.createTempFile("part", null, f).getName() : lastPathElement(filename);
    	File document = new File(folder+File.separator+name);
    	
    	FileOutputStream out = new FileOutputStream(document);
    	out.write(content);
    	out.close();
    	
    	return document;
    }
    
    /**
     * Returns only the last name of a path, so ../x/report.pdf gives report.pdf. An empty result,
     * . or .. is rejected with an IOException.
     */
    private String lastPathElement(String path) throws IOException
    {
    	String element = new File(path).getName();
    	if(element.length()==0 || element.equals(".") || element.equals(".."))
    		throw new IOException("Invalid path element: "+path);
    	return element;
    }
    
    /**
     * Reads the stream to its end in 64 KiB chunks. Only the byte buffer is closed here; the input
     * stream is left open.
     */
    private byte[] getBytes(InputStream in) throws IOException
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        
        byte[] b = getBytes(in, out);
        out.close();
        
        return b;
    }
    private byte[] getBytes(InputStream in, ByteArrayOutputStream out) throws IOException
    {
        byte[] buffer = new byte[65536];
        int bytes = 0;
        while((bytes = in.read(buffer)) != -1) 
            out.write(buffer, 0, bytes);
        
        return out.toByteArray();
    }      
    
    /**
     * A saved mail part as handed to the repository request. It holds the MIME type without
     * parameters, the content id as it appears in the header (null when absent), and the file on
     * disk.
     */
    public class OfflineDocument implements OfflineDocumentItem
    {
    	private String mime = null;
    	private String id   = null;
    	
    	private File document = null;
    	
    	public OfflineDocument(String mime, String id, File document)
    	{
    		this.mime     = mime;
    		this.id       = id;
    		this.document = document;
    	}
    	
    	@Override
    	public String getMimeType(){return mime;}
    	@Override
    	public String getContentID(){return id;}
    	@Override
    	public File getDocument(){return document;}
    }
    
	/**
	 * Error answers are ignored, so the mail keeps its flags and the saved files stay in their
	 * folder.
	 */
	@Override
	public void onSoapErrorResponse(String response)
	{
		
	}

	/**
	 * Runs when the repository accepts the submission. It flags the mail DELETED, deletes each
	 * file in the attachment folder and then the folder itself, which File.delete removes only
	 * when it is empty, and finally mails the response. A failure to set the flag is printed, and
	 * the cleanup and the reply still run.
	 */
	@Override
	public void onSoapSuccessResponse(String response, MailData mail_data)
	{
		System.out.println("onSoapSuccessResponse");
		//mark the message for deletion from the mail account 
		try {mail_data.getMessage().setFlag(Flags.Flag.DELETED, true);
		} catch (MessagingException e) {e.printStackTrace();}
		
		//for deletion of all attachments
		File f = new File(mail_data.getAttachmentDirectory());
		
		if(f.isDirectory())
		{
			File[] attachments = f.listFiles();
			for(int i=0; i<attachments.length; i++)
				attachments[i].delete();
		}
		
		f.delete();
		
		sendSuccessEmail(response, mail_data);
	}
	
    /**
     * Failures are printed, never rethrown. Because username is always null, the session is always
     * built from props without authentication. The SMTP server is the setting mail.smtp.host (and
     * mail.smtp.port), by default mail.example.
     */
    private void sendSuccessEmail(String soap_response, MailData mail_data) 
    {
		System.out.println("sendSuccessEmail");
        try 
        {
        	String username = null;
        	// The only recipient is the MailData address, which is the Reply-To taken in the
        	// handler; the CC held in MailData is not used here.
        	String to       = mail_data.getTo().toString();
        	String from     = "xds-sender@mail.example";
        	String subject  = "XDS Submission successful submitted";
        	String host     = System.getProperty("mail.smtp.host", "mail.example");
        	
            Properties props = new Properties();
            props.put("mail.smtp.host", host);
            props.put("mail.smtp.port", System.getProperty("mail.smtp.port", "25"));
            Session session = null;
            
            if( username == null || username.equals("")) 
            	session = Session.getInstance(props, null);

            // construct a message from the parameters
            MimeMessage message = new MimeMessage(session);
            message.setFrom(new InternetAddress(from));
            
            InternetAddress[] address = { new InternetAddress(to) };
            message.setRecipients(Message.RecipientType.TO, address);
            message.setSubject(subject);
            message.setSentDate(new Date());

            // construct MimeMultipart 
            Multipart mp           = new MimeMultipart();
            // The SOAP response becomes the single body part, sent as UTF-8 XML.
            MimeBodyPart response  = new MimeBodyPart();
            response.setText(soap_response, "UTF-8");
            response.setHeader("content-type", "text/xml; charset=UTF-8");
            response.setDescription("SOAP-Response");
            mp.addBodyPart(response);
            
            message.setContent(mp);

            Transport.send(message);
            
        } catch (Exception e) 
        {
            e.printStackTrace();
        }
    }
}

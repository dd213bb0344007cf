/*
 * Sends an XDS.offline submission set as a SOAP request with file attachments and reports the
 * outcome to registered listeners. A constructor first sets up SSL from the source settings.
 * request() then builds the envelope through the inherited createSoap, adds one attachment per
 * OfflineDocumentItem, sends it, turns the reply into text and classifies it by searching for a
 * status attribute. Listeners added with addSoapResponseListener sit in one shared list, which
 * onSuccess and onError walk in insertion order. getSOAPInfo and getEmailInfo only render messages
 * as text and do not touch the listener list.
 */
package com.lanbelor.xds.io.offline;

import com.lanbelor.configuration.exception.ConfigurationException;
import com.lanbelor.configuration.xds.actor.XdsSourceCreator;
import com.lanbelor.configuration.xds.dataobjects.XdsSource;
import com.lanbelor.configuration.xds.xml.XdsSourceConfiguration;
import com.lanbelor.ldap.exception.ConcurrentModificationException;
import com.lanbelor.security.ssl.HttpsSocketSetup;
import com.lanbelor.soap.SoapClient;
import com.lanbelor.soap.parameter.SoapParameter;
import com.lanbelor.xds.io.XdsAEndpoint;
import com.lanbelor.xds.io.offline.receiver.MailData;
import com.lanbelor.xds.ssl.XdsSSLSocketSetup;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.activation.FileDataSource;
import javax.mail.BodyPart;
import javax.mail.Header;
import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;
import javax.naming.NamingException;
import javax.net.ssl.KeyManager;
import javax.net.ssl.TrustManager;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.AttachmentPart;
import javax.xml.soap.MimeHeader;
import javax.xml.soap.MimeHeaders;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPMessage;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * An instance of this class offers the XDS.offline Source 
 * Actor: it sends a submission set with file attachments as
 * SOAP request and notifies the registered listeners about the result.
 */
public class XdsOfflineSourceRequest extends SoapClient {

	/**
	 * Set only by init(XdsSource); stays null for instances built from an XdsSourceConfiguration,
	 * or when the default constructor's setup throws.
	 */
	private XdsSource xdsSource = null;
	
	/**
	 * Listeners are called in the order added; a listener added twice is called twice per
	 * notification.
	 */
	private List<SoapOfflineResponseListener> offline_listeners = new ArrayList<SoapOfflineResponseListener>();
	
	/**
	 * Created lazily by getSOAPInfo and reused on later calls; getResponseMessage uses its own
	 * local serializer instead.
	 */
	private XmlSerializer xml_formater = null;
	
	public XdsOfflineSourceRequest() {
		// Builds the source from the creator's config with two null arguments; any exception is
		// only printed, so the object is still created, possibly without a source.
		XdsSourceCreator source = new XdsSourceCreator();
		try {
			this.init(source.config(null, null));
		} catch (NamingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ConcurrentModificationException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public XdsOfflineSourceRequest(XdsSource source) throws Exception {
		super();
		this.init(source);
	}
	
	public XdsOfflineSourceRequest(XdsSourceConfiguration source) throws Exception {
		super();
		this.init(source);
	}
	
	public XdsOfflineSourceRequest(XdsSource source, OutputStream log_stream) throws Exception {
		super();
		this.init(source);
		this.setLogOutputStream(log_stream);
	}
	
	private void init(XdsSource source) throws Exception {
		// A null source is rejected before SSL setup, so this path never stores null in xdsSource.
		if (source == null) {
			throw new Exception("Source cannot be null");
		}
		
		// SSL setup is best effort: a false result and an exception both continue without SSL, and
		// the source is stored either way.
		try {
			if (XdsSSLSocketSetup.getInstance().setupSSL(source)) {
				System.out.println("-------------------> XDS-Source with SSL <-------------------");
			} else {
				System.out.println("-------------------> XDS-Source without SSL <-------------------");	
			}
		} catch (Exception e) {
			e.printStackTrace();
			System.out.println("-------------------> XDS-Source without SSL <-------------------");
		}
		
		this.xdsSource = source;
	}
	
	/**
	 * Only configures SSL; the configuration object is not kept, so getXdsSource() returns null
	 * for instances created with it.
	 */
	private void init(XdsSourceConfiguration source) throws ConfigurationException {
		if (source == null) {
			throw new IllegalArgumentException("Source configuration cannot be null");
		}
			
		// Key and trust managers are built only when the configuration allows SSL; any exception
		// while building them or installing them is printed and swallowed, leaving SSL not set up.
		if (source.isSSLPossible()) {
			try {
				System.out.println("**************************");
				System.out.println("**                      **");
				System.out.println("*   XdsSource with ssl   *");
				System.out.println("**                      **");
				System.out.println("**************************");

				
				KeyManager[] private_certificate = HttpsSocketSetup.getInstance().getPrivateKeyManager(source.getPrivateCertificate(), source.getPrivateCertificatePassword().toCharArray());
				TrustManager[] trusted_certificate = HttpsSocketSetup.getInstance().getTrustedKeyManager(source.getTrustedCertificate(), source.getTrustedCertificatePassword().toCharArray());
				HttpsSocketSetup.getInstance().setupSSL(private_certificate, trusted_certificate);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} 
	
	public XdsSource getXdsSource() {
		return this.xdsSource;
	}
	
	public void addSoapResponseListener(SoapOfflineResponseListener listener) {
		this.offline_listeners.add(listener);
	}
	
	/**
	 * List.remove drops only the first matching entry, so a listener added twice stays registered
	 * once.
	 */
	public void removeSoapResponseListener(SoapOfflineResponseListener listener) {
		this.offline_listeners.remove(listener);
	}
	
	private void onSuccess(String text, MailData mail_data) {
		for (SoapOfflineResponseListener offline_listener : offline_listeners) {
			offline_listener.onSoapSuccessResponse(text, mail_data);
		}
	}
	
	/**
	 * The exception argument is not passed on; listeners get only the text, which is either the
	 * response body or an exception message that may be null.
	 */
	protected void onError(Exception ex, String text) {
		for (SoapOfflineResponseListener offline_listener : offline_listeners) {
			offline_listener.onSoapErrorResponse(text);
		}
	}
	
	/**
	 * Always returns null; the result reaches callers only through the listeners. A null items
	 * array raises a NullPointerException that is caught and reported through onError.
	 */
	public SOAPMessage request(Document submission_set, OfflineDocumentItem[] items, String url, MailData mail_data) {
		try {			
			// Wraps the submission set in a SOAP envelope for an XDS.a endpoint at url; every
			// other SoapParameter argument is null.
			SOAPMessage message = this.createSoap(new SoapParameter(new XdsAEndpoint(url), null, null, null, null, null), submission_set);
					
			// Each item becomes one attachment part whose Content-Type and Content-ID come from
			// the item; an empty array sends the envelope with no attachments.
			for(int i=0; i<items.length; i++) {
				DataSource Attachfile = new FileDataSource(items[i].getDocument());
				DataHandler dh = new DataHandler(Attachfile);
				AttachmentPart Attachmentpart = message.createAttachmentPart(dh);
				Attachmentpart.setMimeHeader("Content-Type", items[i].getMimeType());
				Attachmentpart.setContentId(items[i].getContentID());
				message.addAttachmentPart(Attachmentpart);
			}

			SOAPMessage responsemessage = this.request(message, url);
		
			String soap_response = this.getResponseMessage(responsemessage);
			
			// Classification is a plain substring search. A reply containing status="Success" goes
			// to onSuccess even if it also contains status="Failure", and a reply with neither
			// text notifies no listener.
			if(soap_response.indexOf("status=\"Success\"") != -1) {
				this.onSuccess(soap_response, mail_data);
			} else if(soap_response.indexOf("status=\"Failure\"") != -1) {
				this.onError(null,soap_response);
			}	
				
		} catch (SOAPException e) {
			// Any failure while building, sending or reading the message is printed and forwarded
			// to onError with the exception's message.
			e.printStackTrace();
			this.onError(e, e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			this.onError(e, e.getMessage());
		}
		
		return null;
	}

	/**
	 * Serializes the whole document that owns the SOAP body, so the text includes the envelope and
	 * not just the body content; the bytes are decoded with the platform default charset.
	 */
	protected String getResponseMessage(SOAPMessage responsemessage) throws SOAPException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		XmlSerializer xml_formater = new XmlSerializer();
		
		try {
			xml_formater.serialize(responsemessage.getSOAPBody().getOwnerDocument(), baos);
		} catch (IOException e) {
			e.printStackTrace();
			// The IOException is rethrown as a SOAPException that carries only its message.
			throw new SOAPException(e.getMessage());
		}
		
		return baos.toString();
	}
	
	protected String getSOAPInfo(SOAPMessage message, String headerType)  {
		if (this.xml_formater == null) {
			this.xml_formater = new XmlSerializer();
		}
		
		StringBuffer buffer = new StringBuffer();
		// A null message yields an empty string; an exception part way through is printed and the
		// text built so far is returned.
		if (message != null)  {
			try {
				// For headerType "Request" the text begins with a newline and "Header: Request",
				// then one tab-indented "name : value" line per MIME header, then the "Message:
				// Request" heading and the serialized envelope.
				buffer.append("\nHeader: " + headerType + "\n");
				
				final MimeHeaders headers = message.getMimeHeaders();
				Iterator<?> iter = headers.getAllHeaders();
				while (iter.hasNext()) {
					MimeHeader header = (MimeHeader) iter.next();
					buffer.append("\t" + header.getName() + " : " + header.getValue() + "\n");
				}

				buffer.append("\nMessage: " + headerType + "\n\n");
				
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				this.xml_formater.serialize(message.getSOAPBody().getOwnerDocument(), baos);
				buffer.append(new String(baos.toByteArray()));		
				
			} catch (SOAPException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return buffer.toString();
	}
	
	/**
	 * Returns the mail header and data (only stream and xml content is supported) as a 
	 * string representation.
	 */
	public String getEmailInfo(MimeMessage message) throws MessagingException, IOException {
		StringBuffer buffer = new StringBuffer();
		
		
		// Each header is written as "name: value" on a new line.
		Enumeration<?> en = message.getAllHeaders();
		Header h = null;
		
		while (en.hasMoreElements()) {
			h = (Header) en.nextElement();
			buffer.append( "\n" + h.getName() + ": " + h.getValue() );
		}
		
		// The content must be a MimeMultipart; any other content fails here with a
		// ClassCastException.
		MimeMultipart mm = (MimeMultipart) message.getContent();
		int count = mm.getCount();
		for (int i = 0; i < count; i++) {
			buffer.append("\n");
			
			final BodyPart part = mm.getBodyPart(i);
			en = part.getAllHeaders();
			
			while (en.hasMoreElements()) {
				h = (Header) en.nextElement();
				buffer.append( "\n" + h.getName() + ": " + h.getValue() );
			}
			
			// Only StreamSource and InputStream content is read; for any other content in stays
			// null, the copy loop is skipped, and only a newline is appended for that part.
			InputStream in = null;
			if (part.getContent() instanceof StreamSource) {
				in = ((StreamSource) part.getContent()).getInputStream();
			} else if (part.getContent() instanceof InputStream) {
				in = (InputStream) part.getContent();
			}
		    
		    ByteArrayOutputStream baos = new ByteArrayOutputStream();
		    
		    // Copies the stream in 64 KiB chunks until read returns -1.
		    byte[] bbuffer = new byte[1024 * 64];
		    int bytes = 0;       
		    while (in != null && (bytes = in.read(bbuffer)) != -1) {
		        baos.write(bbuffer, 0, bytes);
		    }
		    
		    // Content from a StreamSource is re-serialized from its bytes through XmlSerializer;
		    // if parsing fails, the error is printed and whatever reached baos2 is appended.
		    if (part.getContent() instanceof StreamSource) {
			    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
			    try {
					new XmlSerializer().serialize(baos.toByteArray(), baos2);
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				}
		    	
		    	buffer.append("\n" + new String(baos2.toByteArray()));
		    } else {
		    	// Stream content is appended as raw bytes decoded with the platform default
		    	// charset.
		    	buffer.append("\n" + new String(baos.toByteArray()));
		    }
		}
		
		
		return buffer.toString();
	}
}

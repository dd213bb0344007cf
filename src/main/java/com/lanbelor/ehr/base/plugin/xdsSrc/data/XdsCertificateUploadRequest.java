/*
 * Carries the input for uploading a certificate together with a CA signature. It holds an event
 * code plus two parallel groups of fields, one for the certificate and one for the signature, and
 * each group has a type, a file name, an input stream, an alias and a password. The class has only
 * the empty constructor, so every field starts null and is filled through its own setter. The
 * streams are held exactly as given: this class neither opens, reads nor closes them, so the code
 * that creates or consumes the request decides when they are read and closed.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.InputStream;

public class XdsCertificateUploadRequest extends EhrRequestBase
{
	private static final long serialVersionUID = -2819447282347733297L;
	
	//General
	private String      eventCode							     = null;
	
	//Certificate Data
	private String      certificateType                = null;
	private String      certificateFilename         	 	 = null;
	/**
	 * Only the stream reference is stored, so every reader of this request shares the same stream
	 * object and its read position.
	 */
	private InputStream certificateInputStream				 = null;
	private String      certificateAlias	        		 = null;
	private String      certificatePassword        		 = null;

	//CA-Signature Data
	private String      signatureType				         = null;
	private String      signatureFilename           	 = null;
	private InputStream signatureInputStream        	 = null;
	private String      signatureAlias	                 = null;
	private String      signaturePassword        			 = null;

	public XdsCertificateUploadRequest()
  {
  }

	public void setEventCode(String eventCode)
	{
		this.eventCode = eventCode;
	}
	
	public String getEventCode()
	{
		return eventCode;
	}

	public void setCertificateType(String type)
	{
		certificateType = type;
	}
	
	public String getCertificateType()
	{
		return certificateType;
	}

	public void setCertificateFilename(String filename)
	{
		certificateFilename = filename;
	}
	
	public String getCertificateFilename()
	{
		return certificateFilename;
	}

	public void setCertificateInputStream(InputStream in)
	{
		certificateInputStream = in;
	}

	public InputStream getCertificateInputStream()
	{
		return certificateInputStream;
	}

	public void setCertificateAlias(String alias)
	{
		certificateAlias = alias;
	}
	
	public String getCertificateAlias()
	{
		return certificateAlias;
	}
	
	public void setCertificatePassword(String password)
	{
		certificatePassword = password;
	}

	public String getCertificatePassword()
	{
		return certificatePassword;
	}
	
	public void setSignatureType(String type)
	{
		signatureType = type;
	}
	
	public String getSignatureType()
	{
		return signatureType;
	}

	public void setSignatureFilename(String filename)
	{
		signatureFilename = filename;
	}
	
	public String getSignatureFilename()
	{
		return signatureFilename;
	}

	public void setSignatureInputStream(InputStream in)
	{
		signatureInputStream = in;
	}

	public InputStream getSignatureInputStream()
	{
		return signatureInputStream;
	}

	public void setSignatureAlias(String alias)
	{
		signatureAlias = alias;
	}
	
	public String getSignatureAlias()
	{
		return signatureAlias;
	}
	
	public void setSignaturePassword(String password)
	{
		signaturePassword = password;
	}

	public String getSignaturePassword()
	{
		return signaturePassword;
	}

	@Override
	public String toString()
	{
		// Lists the event code and the type and file name of both the certificate and the
		// signature after the base request text; aliases, passwords and the streams are left out.
		StringBuffer buffer = toStringBaseRequest(getClass());

		buffer.append("Event Code: " + getEventCode() + "\n");
		buffer.append("Certificate Type: " + getCertificateType() + "\n");
		buffer.append("Certificate Filename: " + getCertificateFilename() + "\n");
		buffer.append("Signature Type: " + getSignatureType() + "\n");
		buffer.append("Signature Filename: " + getSignatureFilename() + "\n");
		
		return buffer.toString();
	}

}

/*
 * Holds media type, encoding and encoded content of embedded multimedia, set once in the
 * constructor.
 */
package com.lanbelor.cda.base.data;

/**
 * Embedded multimedia content of an observationMedia element.
 */
public class Multimedia
{
	private String strMediaType;
	private String strEncoding;
	/**
	 * Stored as given; nothing here encodes it or checks it against the encoding.
	 */
	private String strEncodedContent;

	public Multimedia(String strMediaType, String strEncoding, String strEncodedContent)
	{
		this.strMediaType = strMediaType;
		this.strEncoding = strEncoding;
		this.strEncodedContent = strEncodedContent;
	}

	public String getMediaType() { return strMediaType; }
	public String getEncoding() { return strEncoding; }
	public String getEncodedContent() { return strEncodedContent; }
}

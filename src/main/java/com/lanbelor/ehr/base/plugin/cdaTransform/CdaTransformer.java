/*
 * Converts an XML DOM to PDF in one pass. The XSLT transformer's output goes as SAX events
 * directly into an Apache FOP handler, which writes PDF bytes to an in-memory stream. The same
 * base URI serves as FOP's base for its resources and as the style sheet's system ID. The static
 * helper builds the base style URL that callers pass in.
 */
package com.lanbelor.ehr.base.plugin.cdaTransform;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URI;

import javax.xml.transform.Result;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.xmlgraphics.util.MimeConstants;
import org.w3c.dom.Document;

/**
 * Turns an XML document into a PDF: an XSLT style sheet makes XSL-FO of it, Apache FOP lays that
 * out. The style sheet gets the base style URL, encoding and date and time patterns as
 * parameters; relative URLs of the style sheet resolve against the base style URL.
 */
public class CdaTransformer
{
	/**
	 * The base style URL of the portal theme: "&lt;url&gt;/&lt;theme&gt;/" (null without a URL).
	 */
	public static String appendPortalThemeToBaseStyleUrl(String strBaseStyleUrl, String strTheme)
	{
		if(strBaseStyleUrl == null || strBaseStyleUrl.equals(""))
		{
			return null;
		}
		// Adds a trailing slash only when one is missing: "styles" with theme "blue" gives
		// "styles/blue/", and with a null or empty theme gives "styles/".
		String strUrl = strBaseStyleUrl.endsWith("/") ? strBaseStyleUrl : strBaseStyleUrl + "/";
		return strTheme == null || strTheme.equals("") ? strUrl : strUrl + strTheme + "/";
	}

	/**
	 * The PDF of the document. The resolver, where given, resolves the style sheet's includes;
	 * the last argument is not used (callers hand null).
	 */
	public ByteArrayOutputStream transformXmlToPdf(Document xmlDoc, String strBaseStyleUrl, InputStream objXsl, String strEncoding,
		String strDateFormat, String strTimeFormat, URIResolver objResolver, Result objFoResult) throws Exception
	{
		ByteArrayOutputStream objOut = new ByteArrayOutputStream();
		// Without a base URL, the current working directory is used, so relative resources resolve
		// against wherever the process runs.
		URI objBase = strBaseStyleUrl != null ? new URI(strBaseStyleUrl) : new java.io.File(".").toURI();
		FopFactory objFopFactory = FopFactory.newInstance(objBase);
		Fop objFop = objFopFactory.newFop(MimeConstants.MIME_PDF, objOut);
		TransformerFactory objFactory = TransformerFactory.newInstance();
		if(objResolver != null)
		{
			objFactory.setURIResolver(objResolver);
		}
		// The system ID lets relative xsl:include and xsl:import paths resolve against the base
		// URI; a resolver set on the factory above is consulted for them.
		Transformer objTransformer = objFactory.newTransformer(new StreamSource(objXsl, objBase.toString()));
		// Null values are skipped, so for those parameters the style sheet's own defaults apply.
		setParameter(objTransformer, "baseStyleUrl", strBaseStyleUrl);
		setParameter(objTransformer, "encoding", strEncoding);
		setParameter(objTransformer, "dateFormat", strDateFormat);
		setParameter(objTransformer, "timeFormat", strTimeFormat);
		// The XSL-FO never exists as text: the transform feeds FOP's SAX handler directly, and the
		// PDF is complete in objOut once transform returns.
		objTransformer.transform(new DOMSource(xmlDoc), new SAXResult(objFop.getDefaultHandler()));
		return objOut;
	}

	private static void setParameter(Transformer objTransformer, String strName, String strValue)
	{
		// Transformer.setParameter rejects a null value with an exception, so a null parameter is
		// not set at all.
		if(strValue != null)
		{
			objTransformer.setParameter(strName, strValue);
		}
	}
}

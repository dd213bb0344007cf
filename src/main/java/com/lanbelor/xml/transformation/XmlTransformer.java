package com.lanbelor.xml.transformation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.w3c.dom.Document;

public class XmlTransformer 
{
	/**
	 * Used by every transform method except transform(Document, StreamResult), which creates its
	 * own default factory.
	 */
	private TransformerFactory transformerFactory = null;
	
	public XmlTransformer()
	{
		this.transformerFactory = TransformerFactory.newInstance();
	}
	
	public XmlTransformer(String transformerFactoryImplClassName)
	{
		// The factory class is loaded through this class's class loader, not the thread context
		// class loader.
		this.transformerFactory = TransformerFactory.newInstance(transformerFactoryImplClassName, XmlTransformer.class.getClassLoader());
	}
	
	public XmlTransformer(boolean useSaxon)
	{
		if (useSaxon)
		{
			// Saxon must be on that class loader's path; otherwise newInstance throws
			// TransformerFactoryConfigurationError.
			this.transformerFactory = TransformerFactory.newInstance("net.sf.saxon.TransformerFactoryImpl", XmlTransformer.class.getClassLoader());
		}
		else
			this.transformerFactory = TransformerFactory.newInstance();
	}

	/**
	 * Writes the given document indented into the given result object.
	 * This can be used together with a StringWriter to create a formatted
	 * String from the xml document.
	 * 
	 * 
	 * @param xmlDocument
	 *          The DOM Document object that should be transformed.
	 * @param objOutResult
	 *          The result object to put the transformed data in as an
	 *          StreamResult object.
	 */
	public void transform(Document xmlDocument, StreamResult objOutResult)
	throws TransformerConfigurationException, TransformerException {

		DOMSource objDomSource = new DOMSource(xmlDocument);
		// A fresh default factory and an identity transformer with no stylesheet are used here, so
		// the factory chosen in the constructor does not apply.
		TransformerFactory objTransformFactory = TransformerFactory.newInstance();
		Transformer objTransformer = objTransformFactory.newTransformer();
		// INDENT only asks for line breaks; the indent width depends on the processor.
		objTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		objTransformer.transform(objDomSource, objOutResult);
	}

	/**
	 * Transforms the given XML document with the given XSLT stylesheet (the path to the stylesheet) and writes it into the output stream
	 * 
	 * @param document
	 *          the xml that should be transformed
	 * @param stylesheet_path
	 *          the path to the xstl that should be used
	 * @param html
	 *          the output stream to which the result write
	 * @throws FileNotFoundException 
	 * @throws TransformerException 
	 */
	public void transform(Document document, String stylesheet_path, OutputStream html) 
	throws FileNotFoundException, TransformerException
	{
		transform(document, new File(stylesheet_path), html);
	}
	
	/**
	 * Transforms the given XML document with the given XSLT document_stylesheet and writes it into the output stream
	 * 
	 * @param document
	 *          the xml that should be transformed
	 * @param stylesheet_file
	 *          the xstl that should be used
	 * @param html
	 *          the output stream to which the result write
	 * @throws FileNotFoundException 
	 * @throws TransformerException 
	 */
	public void transform(Document document, File stylesheet_file, OutputStream html) 
	throws FileNotFoundException, TransformerException
	{
		transform(document, new FileInputStream(stylesheet_file), html);
	}
	
	/**
	 * Transforms the given XML document with the given XSLT document_stylesheet and writes it into the output stream
	 * 
	 * @param document
	 *          the xml that should be transformed
	 * @param stylesheet
	 *          the xstl that should be used
	 * @param html
	 *          the output stream to which the result write
	 * @throws TransformerException 
	 */
	public void transform(Document document, InputStream stylesheet, OutputStream html) 
	throws TransformerException
	{
		// A null map means no stylesheet parameters are set.
		transform(document, stylesheet, html, null);
	}
	
	/**
	 * Transforms the given XML document with the given XSLT document_stylesheet and writes it into the output stream
	 * 
	 * @param document
	 *          the xml that should be transformed
	 * @param stylesheet
	 *          the xstl that should be used
	 * @param html
	 *          the output stream to which the result write
	 * @param mapParam
	 *          Map mit Parameters für XSLT `s
	 * @throws TransformerException 
	 */
	public void transform(Document document, InputStream stylesheet, OutputStream html, HashMap<String, Object> mapParam) 
	throws TransformerException
	{
		// The stylesheet source has no system id, so relative includes or imports in it have no
		// base URI to resolve against.
		Transformer transformer = transformerFactory.newTransformer(new StreamSource(stylesheet));
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(html);
		// Parameters must be set before transform() runs for the stylesheet to see them.
		_setParameter(transformer, mapParam);
		transformer.transform(source, result);
		
	}
	
	/**
	 * Transforms the given XML document with the given XSLT document_stylesheet and writes it into the output stream
	 * 
	 * @param document
	 *          the xml that should be transformed
	 * @param stylesheet
	 *          the xstl that should be used
	 * @param html
	 *          the output stream to which the result write
	 * @throws TransformerException 
	 */
	public void transform(Document document, Document stylesheet, OutputStream html) 
	throws TransformerException
	{
		Transformer transformer = transformerFactory.newTransformer(new DOMSource(stylesheet));
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(html);
		transformer.transform(source, result);
	}
	
	/**
	 * Transforms the given XML document with the given XSLT stylesheet and writes it into the output stream
	 * 
	 * @param document
	 *          the xml that should be transformed
	 * @param stylesheet
	 *          the xstl that should be used
	 * @param html
	 *          the output stream to which the result write
	 * @throws TransformerException 
	 */
	public void transform(Document document, Reader stylesheet, OutputStream html) 
	throws TransformerException
	{
		Transformer transformer = transformerFactory.newTransformer(new StreamSource(stylesheet));
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(html);
		transformer.transform(source, result);
	}
	
	public void transform(Document document, String stylesheet_path, Writer html) 
	throws FileNotFoundException, TransformerException
	{
		transform(document, new File(stylesheet_path), html);
	}
	
	public void transform(Document document, File stylesheet_file, Writer html) 
	throws FileNotFoundException, TransformerException
	{
		transform(document, new FileInputStream(stylesheet_file), html);
	}
	
	public void transform(Document document, InputStream stylesheet, Writer html) 
	throws TransformerException
	{
		Transformer transformer = transformerFactory.newTransformer(new StreamSource(stylesheet));
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(html);
		transformer.transform(source, result);
		
	}
	
	public void transform(Document document, Reader stylesheet, Writer html) 
	throws TransformerException
	{
		Transformer transformer = transformerFactory.newTransformer(new StreamSource(stylesheet));
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(html);
		transformer.transform(source, result);
	}
	
	/**
	 * Transforms the given XML document with the given XSLT document
	 * and returns the new created XML Document
	 * 
	 * @param document
	 *          the xml that should be transformed
	 * @param stylesheet
	 *          the xslt-xml that should be applied
	 * @return
	 *          the new, transformed Xml document
	 */
	public Document transform(Document document, Document stylesheet) 
	throws TransformerException
	{
		Transformer transformer = transformerFactory.newTransformer(new DOMSource(stylesheet));
		DOMSource source = new DOMSource(document);
		DOMResult result = new DOMResult();
		transformer.transform(source, result);
		
		// With an empty DOMResult the processor creates a new Document for the output, which is
		// what makes this cast hold.
		return (Document)result.getNode();
	}
	
	
	public void transform(File fileXml, File fileXslt, File fileXHtml) throws TransformerFactoryConfigurationError, TransformerException, IOException
	{
		  Source xmlSource     = new StreamSource(fileXml);
		  Source xsltSource    = new StreamSource(fileXslt);

		// Use the factory to create a transformer for the xsl file
		FileOutputStream fos = new FileOutputStream(fileXHtml);
		
		Transformer transformer = transformerFactory.newTransformer(xsltSource);
		transformer.transform(xmlSource, new StreamResult(fos));
		fos.close();		
	}
		
	/**
	 * Transformer für indivdiuelle Vorgaben konfigurieren
	 * @param transformer
	 * @param mapParam
	 */
	private void _setParameter(Transformer transformer, HashMap<String, Object> mapParam)
	{
		// A null or empty map does nothing. Entries with a null value are skipped, so those
		// parameters keep the stylesheet's default.
		if(transformer != null && mapParam != null && mapParam.size() > 0)
		{
			Object val;
			for(String mapKey : mapParam.keySet())
			{
				val = mapParam.get(mapKey);
				
				if(val != null)
					transformer.setParameter(mapKey, val);
			}
		}
	}
	
	
	/**
	 * Times a single Saxon transformation of local files and prints the duration.
	 */
	public static void main(String args[]) throws Exception
	{
		String path = "/Users/devuser/Documents/dev/DELETE_ME_SOON/xslt/";
		String xml = "dblpairlist_1000";
		String xslt = "DBL_PairListComparison_NOELGA_29.05.2013";
		String xhtml = "transformed_" +xml+ "_with_"+xslt;
		File fileXml 	= new File(path+xml+".xml");
		File fileXslt 	= new File(path+xslt+".xsl");
		File fileXHtml 	= new File(path+xhtml+".html");
		
		long start = System.currentTimeMillis();
		
		new XmlTransformer(true).transform(fileXml, fileXslt, fileXHtml);
		
		// Dividing by 1000.0 gives fractional seconds; for example, 1534 ms prints as 1.534 sec.
		System.out.println("#DEV# XmlTransformer.main: took: " + ((System.currentTimeMillis()-start) / 1000.0) + " sec.");
	}

}

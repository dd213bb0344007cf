package com.lanbelor.xml.reader;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.StringReader;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.io.IOUtils;
import org.apache.xml.security.Init;
import org.apache.xml.security.c14n.CanonicalizationException;
import org.apache.xml.security.c14n.Canonicalizer;
import org.apache.xml.security.c14n.InvalidCanonicalizerException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

import java.util.Base64;

/**
 * A class to parse Xml data.
 */
public class XmlReader implements Serializable 
{
  private static final long serialVersionUID = -610064510572502275L;

  /**
   * Stays null if creation failed in the constructor; the read methods then try to create it
   * again.
   */
  private DocumentBuilder builder = null;
  
  public static void main(String[] args) throws Exception 
  {
	  new XmlReader().read(new File("PIXManager.xml"));
  }
  
  /**
   * Constructor XmlReader
   */
  public XmlReader() 
  {
	  // Sets up the Apache XML Security library, which Canonicalizer.getInstance in canonicalize
	  // depends on.
	  Init.init();
      try 
      {
		builder = getDocumentBuilder();
		
	  } 
      catch (ParserConfigurationException e) 
      {
		e.printStackTrace();
	  }
  }
  
  public Document newDocument()
  {
      return builder.newDocument();
  }

  /**
   * Method to read the complete XML data from the passed string.
   * 
   * @param  xml     The XML data set in Xml format.
   * @return Returns a Document-object
   * @throws ParserConfigurationException 
   * @throws SAXException 
   * @throws IOException 
   */
  public Document read(String xml) throws ParserConfigurationException, SAXException, IOException {
    // The string is parsed from its characters, so a declared encoding does not change them.
    if (builder == null) {
      builder = getDocumentBuilder();
    }
    return builder.parse(new InputSource(new StringReader(xml)));
  }

  /**
   * Method to read the complete XML data from the passed file.
   * 
   * @param  file    The XML data set as file.
   * @return Returns a Document-object
   * @throws FileNotFoundException 
   * @throws SAXException 
   * @throws IOException 
   * @throws ParserConfigurationException 
   */
  public Document read(File file) throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
    // The FileInputStream is closed by read(InputStream).
    return read(new FileInputStream(file));
  }

  /**
   * Method to create a Document object from Xml data.
   * 
   * @param	xml_data  The Xml data.
   * @return Returns a Document object for the publisher data.
   * @throws SAXException 
   * @throws IOException 
   * @throws ParserConfigurationException 
   */
  public Document read(byte[] xml_data) throws SAXException, IOException, ParserConfigurationException {
    return read(new ByteArrayInputStream(xml_data));
  }
  
  
  /**
   * Method to create a Document object from Xml data.
   * The InputStream is closed by this method.
   * 
   * @param	stream  The Xml data.
   * @return Returns a Document object for the publisher data.
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public Document read(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
    Document document = null;

    try {
      if (builder == null) {
        builder = getDocumentBuilder();
      }
      
      document = builder.parse(stream);
    }
    catch (Throwable th) {
      System.err.println("Error reading XML document :\n");
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      try {
        copyInOut(stream, o);
      } catch (IOException closed) {
        // The parser may have closed the stream; the caller gets the parse error below.
      }
      System.err.println(new String(o.toByteArray()));
      
      if (th instanceof ParserConfigurationException) {
        throw (ParserConfigurationException)th;
      }
      if (th instanceof SAXException) {
        throw (SAXException)th;
      }
      if (th instanceof IOException) {
        throw (IOException)th;
      }
      throw new IOException(th.getMessage());
    }
    finally {
    	// The stream is closed on success and on failure, so the caller cannot reuse it.
    	if (stream != null) {
    		stream.close();
    	}
    }
	
    return document;
  }
  
  
  public byte[] canonicalize(byte[] data) throws InvalidCanonicalizerException, CanonicalizationException, ParserConfigurationException, IOException, SAXException{
	  // Inclusive canonical XML without comments: comments are dropped, and attribute order,
	  // whitespace inside tags and empty-element form are normalized.
	  Canonicalizer canon = Canonicalizer.getInstance(Canonicalizer.ALGO_ID_C14N_OMIT_COMMENTS);
      return canon.canonicalize(data);
  }  
  

  /**
   * Method to create a Document object from Xml data.
   * The data is canonicalized before parsing.
   * 
   * @param	stream  The Xml stream.
   * @return Returns a Document object for the publisher data.
   * @throws ParserConfigurationException
   * @throws SAXException
   * @throws IOException
   */
  public Document readSignedXML(InputStream stream) throws ParserConfigurationException, SAXException, IOException {
    Document document = null;

    try {
      if (builder == null) {
        builder = getDocumentBuilder();
      }
      
      // The whole stream is buffered because canonicalize takes a byte array.
      ByteArrayOutputStream baos = new ByteArrayOutputStream();
       IOUtils.copy(stream, baos);
      
      byte[]  back = canonicalize(baos.toByteArray());
      
      ByteArrayInputStream bais = new ByteArrayInputStream(back);
      
      // The document reflects the canonical form, not the original bytes, so it holds no comments.
      document = builder.parse(bais);
      
      
    }
    catch (Throwable th) {
      System.err.println("Error reading XML document :\n");
      ByteArrayOutputStream o = new ByteArrayOutputStream();
      try {
        copyInOut(stream, o);
      } catch (IOException closed) {
        // The parser may have closed the stream; the caller gets the parse error below.
      }
      System.err.println(new String(o.toByteArray()));
      
      if (th instanceof ParserConfigurationException) {
        throw (ParserConfigurationException)th;
      }
      if (th instanceof SAXException) {
        throw (SAXException)th;
      }
      if (th instanceof IOException) {
        throw (IOException)th;
      }
      throw new IOException(th.getMessage());
    }
    finally {
    	if (stream != null) {
    		stream.close();
    	}
    }
	
    return document;
  }

  
  /**
   * Method to create a Document object from Xml data.
   * 
   * @param	element  The Xml data.
   * @return Returns a Document object for the publisher data.
   * @throws ParserConfigurationException
   */
  public Document read(Element element) throws ParserConfigurationException {
    Document document = null;
    
    if (builder == null) {
      builder = getDocumentBuilder();
    }
    
    document = builder.newDocument();
    // Deep import into the new document; the passed element and its owner document are left
    // unchanged.
    Node imported_element = document.importNode(element, true);
    document.appendChild(imported_element);
    
    return document;
  }
  
  /**
   * Methode sucht im XML-Dokument nach der Refernz auf ein Stylesheet
   * Entkernt die Verlinkung (z.B. "var/www/it/xslt/artikel.xslt")
   * entfernt, falls gewünscht, das Link-Tag aus der XMLDatei und
   * gibt die Verlinkung als String zurück.
   * @param andRemove
   * @return
   */
  public static String extractStyleSheetUrl(Document doc, boolean andRemove)
  {
	  String styleUrl = null;
	  Node n = doc.getFirstChild();
	  
	  if(n.getNodeName().indexOf("stylesheet") != -1)
	  {
		  String nodeVal = n.getNodeValue();
		  // The quote character after "href=" is taken, so the value ends at the matching quote,
		  // whether it is single or double.
		  String strQuot = nodeVal.charAt(nodeVal.indexOf("href=")+5)+"";
		  int intStart = nodeVal.indexOf("href")+6;
		  int intEnd = nodeVal.indexOf(strQuot, intStart);
		  styleUrl = nodeVal.substring(intStart, intEnd);
		  
		  if(andRemove)
			  doc.removeChild(n);
	  }

	  return styleUrl;
  }
  
  public byte[] readPdf(InputStream in) throws SAXException, IOException, ParserConfigurationException{
	 
	  Document doc = read(in);
	   return _extractPdf(doc);
  }
  
  public byte[] readPdf(Document doc) throws IOException{
	   return _extractPdf(doc);
  }
  
  /**
   * Returns the Base64-decoded bytes of the first "text" element with mediaType "application/pdf"
   * and representation "B64", or null when there is none. "text" elements are looked up in the
   * whole document, so the presence of any nonXMLBody element is enough to start the search.
   */
  private static byte[] _extractPdf(Document doc) throws IOException{
		 
	  // Merges adjacent text nodes, so getFirstChild() below returns the whole Base64 text rather
	  // than a fragment.
	  doc.getDocumentElement().normalize();
	
	  			
	  NodeList nonXml_Lst = doc.getElementsByTagName("nonXMLBody"); 
	    NodeList text_Lst;
			for(int i=0; i<nonXml_Lst.getLength(); i++){
				Element el = (Element)nonXml_Lst.item(i);
				
				System.out.println("XmlReader.extractPdf: Element: "+el);
				text_Lst = doc.getElementsByTagName("text"); 
				
				for(int ii=0; ii<text_Lst.getLength(); ii++){
					Element text_El = (Element)text_Lst.item(ii);
					String mediaType = text_El.getAttribute("mediaType");
					String rep = text_El.getAttribute("representation");
					System.out.println("XmlReader.extractPdf: Element-mediaType: "+mediaType);
					System.out.println("XmlReader.extractPdf: Element-representation: "+rep);
					
					if(!mediaType.equals("application/pdf") || !rep.equals("B64")){
						continue;
					}
						// Only spaces are stripped before decoding.
						String base64Strg = text_El.getFirstChild().getNodeValue().replaceAll(" ", ""); 
						
						System.out.println("XmlReader.extractPdf: base64Strg= "+base64Strg);
						return Base64.getMimeDecoder().decode(base64Strg);
				}
			}
	  	return null;
	  }
	  
 
 
  
  /**
   * Method creates a DocumentBuilder.
   * 
   * @return Returns DocumentBuilder object.
   * @throws ParserConfigurationException 
   */
  private DocumentBuilder getDocumentBuilder() throws ParserConfigurationException {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // Needed so parsed nodes carry local names and namespace URIs; without it getLocalName()
    // returns null for parsed elements.
    factory.setNamespaceAware(true);
    // do not resolve external entities or load external DTDs
    factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
    factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    return factory.newDocumentBuilder();
  }
  
  /**
   * Copies until end of stream in 2048-byte chunks; neither stream is closed or flushed here.
   */
  public static void copyInOut(InputStream in, OutputStream out)
  throws IOException {
    byte[] b = new byte[2048];
    int readL = 0;
    while ((readL = in.read(b)) != -1) {
      out.write(b, 0, readL);
    }
  }
  
}

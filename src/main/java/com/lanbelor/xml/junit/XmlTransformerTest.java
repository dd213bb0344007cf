package com.lanbelor.xml.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.transformation.XmlTransformer;

import java.io.ByteArrayOutputStream;

import org.junit.Assert;
import org.junit.Test;

/**
 * Creates HTML file from XML document using XSLT stylesheet.
 *
 */
public class XmlTransformerTest extends TestTools {

	private XmlReader reader = new XmlReader();
	private XmlTransformer transformer = new XmlTransformer();
	
	/**
	 * Transformes test.xml to test.html with same content as test.html.
	 * 
	 * @throws Exception Exceptions thrown by called methods.
	 */
	@Test
	public void transformXmlToHtml() throws Exception {

		ByteArrayOutputStream html = new ByteArrayOutputStream();
		// The stylesheet and expected HTML come from the same test data folder as the input XML.
		transformer.transform(reader.read(getInputStream("testData/test.xml")), getInputStream("testData/test.xsl"), html);
		
		// Both sides are printed so a mismatch can be inspected in the console. Both are trimmed
		// and decoded with the platform default charset.
		System.out.println(new String(getBytes(getInputStream("testData/test.html"))).trim());
		System.out.println(new String(html.toByteArray()).trim());
		
		// Compare transformed string with existing html file
		Assert.assertEquals(new String(getBytes(getInputStream("testData/test.html"))).trim(), new String(html.toByteArray()).trim());

		html.close();
	}

}

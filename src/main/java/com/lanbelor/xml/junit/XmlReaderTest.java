package com.lanbelor.xml.junit;

import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.writer.XmlSerializer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import junit.framework.Assert;

import org.junit.Test;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * XML document reader tests.
 *
 */
public class XmlReaderTest {

	private static XmlReader reader = new XmlReader();
	private static XmlSerializer serializer = new XmlSerializer();

	/**
	 * Reads XML document successfully from valid input string.
	 * 
	 * @throws Exception Exceptions thrown by called methods
	 */
	@Test
	public void readStringDocument() throws SAXException, IOException, ParserConfigurationException {
		
		Document xml = reader.read("<junit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"choice.xsd\"><element1 attribute1=\"string\"/><element2 attribute2_1=\"string\" attribute2_2=\"1\"/><element2 attribute2_1=\"string\" attribute2_2=\"2\"/><element3 attribute3=\"true\"/></junit>");
		// Writes into the working directory. XmlValidationTest and the read tests below rely on
		// these file names.
		serializer.serialize(xml, new FileOutputStream(new File("created_ok.xml")));

		// Lacks element2 and sets attribute3 to "string", so this file is expected to fail
		// choice.xsd validation.
		xml = reader.read("<junit xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"choice.xsd\"><element1 attribute1=\"string\"/><element3 attribute3=\"string\"/></junit>");
		serializer.serialize(xml, new FileOutputStream(new File("created_failed.xml")));
	}

	/**
	 * Reads XML document successfully from valid input file.
	 * 
	 * @throws Exception Exceptions thrown by called methods
	 */
	@Test
	public void readFileDocument() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
		// Reads the file written by readStringDocument, which is run here first to create it in
		// the working directory.
		readStringDocument();
		Assert.assertNotNull(reader.read(new File("created_ok.xml")));
	}

	/**
	 * Reads XML document successfully from valid input stream.
	 * 
	 * @throws Exception Exceptions thrown by called methods
	 */
	@Test
	public void readStreamDocument() throws FileNotFoundException, SAXException, IOException, ParserConfigurationException {
		readStringDocument();
		Assert.assertNotNull(reader.read(new FileInputStream(new File("created_failed.xml"))));
	}
	
}

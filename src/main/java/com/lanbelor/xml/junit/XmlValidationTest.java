package com.lanbelor.xml.junit;

import com.lanbelor.junit.TestTools;
import com.lanbelor.xml.exception.XmlSchemaException;
import com.lanbelor.xml.exception.XmlValidationException;
import com.lanbelor.xml.reader.XmlReader;
import com.lanbelor.xml.validation.XmlValidator;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.xml.sax.SAXException;

/**
 * Tests XML document validation of valid XSD schema.
 *
 */
public class XmlValidationTest extends TestTools {

	private static XmlReader reader = new XmlReader();
	private static XmlValidator validator = new XmlValidator();
	
	/**
	 * Initiates reading of XML document created in test {@link XmlReaderTest#readStringDocument()}.
	 * 
	 * @throws Exception Exceptions thrown by called methods
	 */
	@BeforeClass
	public static void setUpBeforeClass() throws Exception {
		// Regenerates created_ok.xml and created_failed.xml so the created-document tests do not
		// depend on XmlReaderTest running first.
		new XmlReaderTest().readStringDocument();
	}

	/**
	 * Sequence document successful validation.
	 * 
	 * @throws Exception Exception in case of error
	 */
	@Test
	public void validateSequenceSuccessful() throws XmlSchemaException, XmlValidationException, SAXException, IOException, ParserConfigurationException {
		validator.validate(reader.read(getInputStream("testData/sequence_ok.xml")), getInputStream("testData/sequence.xsd"));
	}

	/**
	 * Sequence document failed validation.
	 * 
	 * @throws Exception Exception in case of error
	 */
	@Test(expected=XmlValidationException.class)
	public void validateSequenceFailed() throws XmlSchemaException, XmlValidationException, SAXException, IOException, ParserConfigurationException {
		validator.validate(reader.read(getInputStream("testData/sequence_failed.xml")), getInputStream("testData/sequence.xsd"));
	}

	/**
	 * Choice document successful validation.
	 * 
	 * @throws Exception Exception in case of error
	 */
	@Test
	public void validateChoiceSuccessful() throws XmlSchemaException, XmlValidationException, SAXException, IOException, ParserConfigurationException {
		validator.validate(reader.read(getInputStream("testData/choice_ok.xml")), getInputStream("testData/choice.xsd"));
	}

	/**
	 * Choice document failed validation.
	 * 
	 * @throws Exception Exception in case of error
	 */
	@Test(expected=XmlValidationException.class)
	public void validateChoiceFailed() throws XmlSchemaException, XmlValidationException, SAXException, IOException, ParserConfigurationException {
		validator.validate(reader.read(getInputStream("testData/choice_failed.xml")), getInputStream("testData/choice.xsd"));
	}

	/**
	 * Created document successful validation.
	 * 
	 * @throws Exception Exception in case of error
	 */
	@Test
	public void validateCreatedSuccessful() throws XmlSchemaException, XmlValidationException, SAXException, IOException, ParserConfigurationException {
		// Deletion happens only at JVM exit, so the file stays readable for this call.
		new File("created_ok.xml").deleteOnExit();
		// The document built from the string must satisfy choice.xsd.
		validator.validate(reader.read(new File("created_ok.xml")), getInputStream("testData/choice.xsd"));
	}

	/**
	 * Created document failed validation.
	 * 
	 * @throws Exception Exception in case of error
	 */
	@Test(expected=XmlValidationException.class)
	public void validateCreatedFailed() throws XmlSchemaException, XmlValidationException, SAXException, IOException, ParserConfigurationException {
		// Same deferred deletion as in validateCreatedSuccessful.
		new File("created_failed.xml").deleteOnExit();
		// This document misses the choice constraints, so validation must throw
		// XmlValidationException.
		validator.validate(reader.read(new File("created_failed.xml")), getInputStream("testData/choice.xsd"));
	}
	
}

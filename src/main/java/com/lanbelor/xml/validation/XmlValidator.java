package com.lanbelor.xml.validation;

import com.lanbelor.xml.exception.XmlSchemaException;
import com.lanbelor.xml.exception.XmlValidationException;
import com.lanbelor.xml.reader.XmlReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * Validation of xml documents against xml schemas.
 */
public class XmlValidator {
    /**
     * Validate a xml document with a given xml schema file path.
     * 
     * @param xmlData XML document to validate.
     * @param xsdPath Path of the xml schema file.
     * @throws FileNotFoundException If schema path do not exist.
     * @throws XmlSchemaException Xml schema could not be loaded or read.
     * @throws XmlValidationException XML document did not match its xml schema.
     */
	public void validate(final Document xmlData, final String xsdPath) 
		throws FileNotFoundException, XmlSchemaException, XmlValidationException
	{
		// The path is only wrapped in a File here. A missing file is reported as
		// FileNotFoundException when the File overload opens it.
		validate(xmlData, new File(xsdPath));
	}

    /**
     * Validate a xml document with a given xml schema file.
     * 
     * @param xmlData XML document to validate.
     * @param xsdFile Xml schema file.
     * @throws FileNotFoundException If schema file do not exist.
     * @throws XmlSchemaException Xml schema could not be loaded or read.
     * @throws XmlValidationException XML document did not match its xml schema.
     */
	public void validate(final Document xmlData, final File xsdFile)
		throws FileNotFoundException, XmlSchemaException, XmlValidationException
	{
		// Opening the schema stream is the step that throws FileNotFoundException, before any
		// schema parsing starts.
		validate(xmlData, new FileInputStream(xsdFile));
	}

    /**
     * Validate a xml document with a given xml schema stream.
     * 
     * @param xmlData XML document to validate.
     * @param in Stream for reading of xml schema.
     * @throws XmlSchemaException Xml schema could not be loaded or read.
     * @throws XmlValidationException XML document did not match its xml schema.
     */
	public void validate(final Document xmlData, final InputStream in)
		throws XmlSchemaException, XmlValidationException
	{
		// A single schema is wrapped in a one-element array, so every overload goes through the
		// multi-schema path.
		validate(xmlData, new InputStream[] {in});
	}
	
    /**
     * Read a xml file and validate it with a given xml schema stream.
     * 
     * @param xmlFile XML file to validate.
     * @param in Stream for reading of xml schema.
     * @throws FileNotFoundException If the xml file do not exist.
     * @throws XmlSchemaException Xml schema could not be loaded or read.
     * @throws XmlValidationException XML document did not match its xml schema.
     */
	public void validate(final File xmlFile, final InputStream in)
		throws XmlSchemaException, XmlValidationException, FileNotFoundException, SAXException, 
		       IOException, ParserConfigurationException
	{
		XmlReader xmlReader = new XmlReader();
		// The file is parsed before any schema is loaded. A malformed file therefore fails with
		// the reader's exceptions, not XmlValidationException.
		Document xmlData = xmlReader.read(xmlFile);
		validate(xmlData, new InputStream[] {in});
	}

    /**
     * Validate a xml document with a given xml schema streams.
     * 
     * @param xmlData XML document to validate.
     * @param ins Streams for reading of xml schemas.
     * @throws XmlSchemaException Xml schema could not be loaded or read.
     * @throws XmlValidationException XML document did not match its xml schema.
     */
	public void validate(final Document xmlData, final InputStream[] ins)
		throws XmlSchemaException, XmlValidationException
	{
		Schema schema = null;
		// A fresh SchemaFactory is created on every call because SchemaFactory instances are not
		// thread-safe.
		SchemaFactory schema_factory = SchemaFactory.newInstance(
											XMLConstants.W3C_XML_SCHEMA_NS_URI);

		// There is one StreamSource per stream, in the same order, and newSchema combines them
		// into a single Schema. A null array throws NullPointerException here.
		StreamSource[] stream_sources = new StreamSource[ins.length];
		for (int i = 0; i < ins.length; i++) {
			stream_sources[i] = new StreamSource(ins[i]);
		}
		
		try {
			// A SAXException here means a schema failed to parse or compile. Only its message text
			// is carried into XmlSchemaException.
			schema = schema_factory.newSchema(stream_sources);  //Set XSD File using schemaFactory here
		} catch (SAXException e) {
			throw new XmlSchemaException("Xml schema can not be load! " + 
										  e.getMessage());
		}
		
		// The schema is non-null here because newSchema either returns a schema or throws.
		Validator validator = schema.newValidator();
		
		try {
			// With no error handler set, the validator throws on the first schema error and does
			// not collect all errors.
			validator.validate(new DOMSource(xmlData));
		} catch (IOException e) {
			// An I/O failure during validation is reported as a schema problem, not as a document
			// mismatch.
			throw new XmlSchemaException(e.getMessage());
		} catch (SAXException se) {
			throw new XmlValidationException("Warning xml is not valid! " + 
										      se.getMessage());
		}
	}
	
    /**
     * Validate a xml element with a given xml schema streams.
     * 
     * @param xmlData XML element to validate.
     * @param ins Streams for reading of xml schemas.
     * @throws XmlSchemaException Xml schema could not be loaded or read.
     * @throws XmlValidationException XML element did not match its xml schema.
     */
	public void validate(final Element xmlData, final InputStream[] ins)
		throws XmlSchemaException, XmlValidationException
	{
		Schema schema = null;
		SchemaFactory schema_factory = SchemaFactory.newInstance(
											XMLConstants.W3C_XML_SCHEMA_NS_URI);

		StreamSource[] stream_sources = new StreamSource[ins.length];
		for (int i = 0; i < ins.length; i++) {
			stream_sources[i] = new StreamSource(ins[i]);
		}
		
		try {
			schema = schema_factory.newSchema(stream_sources);  //Set XSD File using schemaFactory here
		} catch (SAXException e) {
			throw new XmlSchemaException("Xml schema can not be load! " + 
										  e.getMessage());
		}
		
		Validator validator = schema.newValidator();
		
		try {
			// Only this element and its descendants are validated, so the schema must declare the
			// element globally.
			validator.validate(new DOMSource(xmlData));
		} catch (IOException e) {
			throw new XmlSchemaException(e.getMessage());
		} catch (SAXException se) {
			throw new XmlValidationException("Warning xml is not valid! " +
											  se.getMessage());
		}
	}
}

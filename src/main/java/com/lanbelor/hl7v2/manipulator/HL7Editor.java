/*
 * Holds the operations read from an XML configuration and applies them in order to a HAPI message,
 * changing it in place; parseConfiguration must run before editMessage, since the list is null
 * until then.
 */
package com.lanbelor.hl7v2.manipulator;

import ca.uhn.hl7v2.model.Message;

import com.lanbelor.hl7v2.manipulator.operation.Operation;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.jdom.Document;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;

public class HL7Editor {

	private List<Operation> operations;

	public void parseConfiguration(File file) throws JDOMException, IOException {
		SAXBuilder saxBuilder = new SAXBuilder();
		// Do not resolve external entities or DTDs while reading the configuration
		saxBuilder.setFeature("http://xml.org/sax/features/external-general-entities", false);
		saxBuilder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		saxBuilder.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		Document document = saxBuilder.build(file);
		parseConfiguration(document);
	}

	/**
	 * Replaces any previously loaded operations rather than appending to them.
	 */
	public void parseConfiguration(Document document) {
		this.operations = ConfigurationParser.parse(document);
	}

	public void editMessage(Message message) throws Exception {
		if(message == null) {
			throw new Exception(" NULL Message");
		}
		// An HL7Exception from one operation stops the loop and leaves the earlier changes
		// applied.
		for(Operation op : operations) {
			op.execute(message);
		}
	}
}

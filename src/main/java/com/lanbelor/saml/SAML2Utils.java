/*
 * Turns DOM elements into OpenSAML objects and reads XUA values out of an Assertion. fromElement
 * bootstraps OpenSAML once and unmarshals the element. The getters search the assertion's
 * attribute statements through getFirstValue and then read the DOM kept by the value object. They
 * return null when the attribute, its value or that DOM is missing.
 */
package com.lanbelor.saml;

import com.lanbelor.saml.signer.GeneralSAMLException;

import java.util.List;

import org.opensaml.DefaultBootstrap;
import org.opensaml.saml2.core.Assertion;
import org.opensaml.saml2.core.Attribute;
import org.opensaml.saml2.core.AttributeStatement;
import org.opensaml.saml2.core.Subject;
import org.opensaml.xml.Configuration;
import org.opensaml.xml.ConfigurationException;
import org.opensaml.xml.XMLObject;
import org.opensaml.xml.io.Unmarshaller;
import org.opensaml.xml.io.UnmarshallingException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Reads SAML 2 identity assertions (XUA) with OpenSAML: the user's role and subject attributes.
 */
public class SAML2Utils {

	private static final String XACML_ROLE = "urn:oasis:names:tc:xacml:2.0:subject:role";
	private static final String XSPA_SUBJECT = "urn:oasis:names:tc:xspa:1.0:subject:subject-id";
	private static final String XSPA_PURPOSE_OF_USE = "urn:oasis:names:tc:xspa:1.0:subject:purposeofuse";

	/**
	 * Guarded by the class lock of fromElement and set only after a successful bootstrap, so a
	 * failed bootstrap is tried again on the next call.
	 */
	private static boolean bootstrapped;

	/**
	 * The SAML object of the element (an Assertion for an assertion element). OpenSAML is
	 * bootstrapped on the first call.
	 */
	public static synchronized XMLObject fromElement(Element element) throws GeneralSAMLException {
		try {
			if (!bootstrapped) {
				DefaultBootstrap.bootstrap();
				bootstrapped = true;
			}
			// The unmarshaller is chosen from the element's name and type; an element OpenSAML
			// does not know gives null.
			Unmarshaller unmarshaller = Configuration.getUnmarshallerFactory().getUnmarshaller(element);
			if (unmarshaller == null) {
				throw new GeneralSAMLException("no SAML element: " + element.getLocalName(), null);
			}
			return unmarshaller.unmarshall(element);
		} catch (ConfigurationException | UnmarshallingException e) {
			// Both exception types are wrapped, so callers handle only the one checked
			// GeneralSAMLException.
			throw new GeneralSAMLException("cannot read SAML element " + element.getLocalName(), e);
		}
	}

	/**
	 * The coded role of the user (the element in the value of the XACML role attribute, such as
	 * hl7:Role with code, codeSystem and displayName), or null.
	 */
	public static Element getRoleAsElement(Assertion assertion) {
		XMLObject value = getFirstValue(assertion, XACML_ROLE);
		// A value without a DOM cannot be searched for child elements.
		if (value == null || value.getDOM() == null) {
			return null;
		}
		// Text and whitespace nodes before the role element are skipped; the first element child
		// is returned and any later ones are ignored.
		for (Node child = value.getDOM().getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				return (Element) child;
			}
		}
		return null;
	}

	/**
	 * The coded purpose of use (code, codeSystem, displayName of the element in the value of the
	 * XSPA purpose of use attribute), or null.
	 */
	public static String[] getPurposeOfUseCoded(Assertion assertion) {
		XMLObject value = getFirstValue(assertion, XSPA_PURPOSE_OF_USE);
		if (value == null || value.getDOM() == null) {
			return null;
		}
		for (Node child = value.getDOM().getFirstChild(); child != null; child = child.getNextSibling()) {
			if (child instanceof Element) {
				Element e = (Element) child;
				// getAttribute returns the empty string for a missing attribute, so the array
				// always holds three non-null entries in the order code, codeSystem, displayName.
				return new String[] { e.getAttribute("code"), e.getAttribute("codeSystem"), e.getAttribute("displayName") };
			}
		}
		return null;
	}

	public static String getSPProvidedIDValue(Subject subject) throws GeneralSAMLException {
		// Returns null when the subject has no NameID.
		return subject.getNameID() == null ? null : subject.getNameID().getSPProvidedID();
	}

	/**
	 * The text of the XSPA subject-id attribute, or null.
	 */
	public static String getXSPASubject(Assertion assertion) throws GeneralSAMLException {
		XMLObject value = getFirstValue(assertion, XSPA_SUBJECT);
		// getTextContent joins all the text below the value element.
		return value == null || value.getDOM() == null ? null : value.getDOM().getTextContent();
	}

	private static XMLObject getFirstValue(Assertion assertion, String attributeName) {
		for (AttributeStatement statement : assertion.getAttributeStatements()) {
			for (Attribute attribute : statement.getAttributes()) {
				List<XMLObject> values = attribute.getAttributeValues();
				// Only the first value of the first attribute that has this name and at least one
				// value counts. Statements and attributes are searched in list order, and a
				// same-named attribute with no values is skipped.
				if (attributeName.equals(attribute.getName()) && !values.isEmpty()) {
					return values.get(0);
				}
			}
		}
		return null;
	}
}

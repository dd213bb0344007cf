/*
 * Keeps a single shared, cached SAML 2.0 assertion for callers without a signed-in user.
 * getDummyAssertion rebuilds it when none exists, when a different configuration object is passed,
 * or when the lifetime has run out. create builds the DOM, and append adds each SAML child
 * element. All state is guarded by the synchronized getter.
 */
package com.lanbelor.adapter.xua;

import com.lanbelor.soap.util.UUIDFactory;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Hands out the XUA token of a system sender that has no signed-in user: an unsigned SAML 2.0
 * assertion (bearer) with the configured issuer and subject, made anew when the last one expired.
 */
public class MXUADummyTokenHolder {
	private static final String SAML_NS = "urn:oasis:names:tc:SAML:2.0:assertion";
	/**
	 * The instance is created eagerly when the class loads, and the private constructor keeps it
	 * the only one.
	 */
	private static final MXUADummyTokenHolder instance = new MXUADummyTokenHolder();

	private Element[] assertion = null;
	private MXUADummyTokenCfg assertionCfg = null;
	/**
	 * The expiry time in epoch milliseconds. It starts at 0, so the first call always builds an
	 * assertion.
	 */
	private long validUntil = 0;

	public static MXUADummyTokenHolder getInstance() {
		return instance;
	}

	private MXUADummyTokenHolder() {
	}

	public synchronized Element[] getDummyAssertion(MXUADummyTokenCfg cfg, ArchiveLogMessage log) throws Exception {
		if (cfg == null) {
			throw new Exception("MXUADummyTokenHolder: no token configuration");
		}
		long now = System.currentTimeMillis();
		// The configurations are compared by identity, so an equal but distinct configuration
		// object also forces a new assertion. A lifetime of 0 minutes makes the next call rebuild.
		if (assertion == null || cfg != assertionCfg || now >= validUntil) {
			// A 30-minute lifetime adds 1,800,000 ms. The same instant and expiry are used for the
			// SAML NotBefore and NotOnOrAfter values.
			validUntil = now + cfg.getValidMinutes() * 60000L;
			assertion = new Element[] { create(cfg, new Date(now), new Date(validUntil)) };
			assertionCfg = cfg;
			if (log != null) {
				log.addFine("MXUADummyTokenHolder: new assertion for " + cfg.getSubject() + " until " + new Date(validUntil));
			}
		}
		// Every caller receives the same array and element until the next rebuild.
		return assertion;
	}

	private static Element create(MXUADummyTokenCfg cfg, Date from, Date until) throws Exception {
		// SimpleDateFormat is not thread-safe, so a new one is made per call. It is pinned to UTC
		// to match the literal Z in the pattern.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed so that the saml2-prefixed elements are created in the
		// SAML namespace.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().newDocument();
		Element assertion = doc.createElementNS(SAML_NS, "saml2:Assertion");
		doc.appendChild(assertion);
		// The "_" prefix makes the ID start with a letter-like character rather than a digit.
		assertion.setAttribute("ID", "_" + UUIDFactory.getInstance().newUUID().toString());
		assertion.setAttribute("IssueInstant", utc.format(from));
		assertion.setAttribute("Version", "2.0");
		append(assertion, "Issuer").setTextContent(cfg.getIssuer());
		Element subject = append(assertion, "Subject");
		append(subject, "NameID").setTextContent(cfg.getSubject());
		append(subject, "SubjectConfirmation").setAttribute("Method", "urn:oasis:names:tc:SAML:2.0:cm:bearer");
		Element conditions = append(assertion, "Conditions");
		conditions.setAttribute("NotBefore", utc.format(from));
		conditions.setAttribute("NotOnOrAfter", utc.format(until));
		Element statement = append(assertion, "AuthnStatement");
		statement.setAttribute("AuthnInstant", utc.format(from));
		append(append(statement, "AuthnContext"), "AuthnContextClassRef").setTextContent("urn:oasis:names:tc:SAML:2.0:ac:classes:unspecified");
		return assertion;
	}

	/**
	 * Creates the child in the parent's own document, so it can be appended without importing. The
	 * same saml2 prefix and SAML namespace are always used.
	 */
	private static Element append(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElementNS(SAML_NS, "saml2:" + name);
		parent.appendChild(e);
		return e;
	}
}

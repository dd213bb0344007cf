/*
 * Builds a detached XML signature in a fresh DOM document, using the key and certificate read once
 * by the constructor. doXaDESSignature assembles three ds:Object children: a manifest of
 * references to the documents, the XAdES QualifyingProperties, and a SignatureProperties block. It
 * then signs top-level references to each of them. The ids tie the parts together: the manifest
 * has Id "manifest", SignedProperties has "signedProps" and the SignatureProperty has
 * "signedDocument", and the references point at them by fragment, so renaming one means renaming
 * its reference too. append creates the XAdES-namespaced children.
 */
package com.lanbelor.security.signature.xml.dsg;

import java.net.URI;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import javax.xml.crypto.dom.DOMStructure;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Makes IHE DSG detached signatures (XAdES): an XML signature over a manifest of the signed
 * documents (by unique ID and digest) and the XAdES signed properties (signing time and
 * certificate), with the signer's certificate in the key info, signed by a key of a key store.
 */
public class DSGSigner {
	/**
	 * Namespace of the whole QualifyingProperties subtree; every element made by append gets it
	 * with the xades prefix.
	 */
	private static final String XADES_NS = "http://uri.etsi.org/01903/v1.3.2#";

	private final PrivateKey key;
	private final X509Certificate certificate;

	/**
	 * Looks up the private key and the certificate under the same alias once; every later
	 * signature reuses both.
	 */
	public DSGSigner(KeyStore keystore, String alias, String password) throws Exception {
		this.key = (PrivateKey) keystore.getKey(alias, password.toCharArray());
		this.certificate = (X509Certificate) keystore.getCertificate(alias);
	}

	/**
	 * The signature document; signed names the document the signature is made for (the
	 * signature's "signedDocument" property).
	 */
	public Document doXaDESSignature(SignableObject[] objects, URI signed) throws Exception {
		// Uses the DOM mechanism of the JSR 105 signature API; the signature is written into doc,
		// which starts empty.
		XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document doc = dbf.newDocumentBuilder().newDocument();
		// Random id of the ds:Signature element; QualifyingProperties and the signedDocument
		// property point back to it through a Target of "#" plus this id.
		String sigId = "sig-" + UUID.randomUUID();

		List<Reference> manifestRefs = new ArrayList<Reference>();
		for (SignableObject object : objects) {
			List<Transform> transforms = new ArrayList<Transform>();
			// Transforms are added only for XML documents that list algorithms; all others get an
			// empty transform list. Each algorithm is created without parameters.
			if (object.isXml && object.transformAlgorithm != null) {
				for (String algorithm : object.transformAlgorithm) {
					transforms.add(fac.newTransform(algorithm, (TransformParameterSpec) null));
				}
			}
			// References the document by its unique ID and uses the caller's precomputed
			// documentHash as the digest value, so no document content is read here. That hash has
			// to be SHA-1 to match the declared digest method.
			manifestRefs.add(fac.newReference(object.documentUniqueID.toString(), fac.newDigestMethod(DigestMethod.SHA1, null), transforms, null, null,
					object.documentHash));
		}
		// The id "manifest" is what the "#manifest" reference below resolves to.
		Manifest manifest = fac.newManifest(manifestRefs, "manifest");

		// Signing time in UTC to the second with a literal Z; for example, 14:05:09 local time at
		// UTC+2 is written as 12:05:09Z.
		SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'");
		utc.setTimeZone(TimeZone.getTimeZone("UTC"));
		Element qualifying = doc.createElementNS(XADES_NS, "xades:QualifyingProperties");
		// The explicit xmlns:xades declaration keeps the prefix bound on the detached subtree
		// itself.
		qualifying.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xades", XADES_NS);
		qualifying.setAttribute("Target", "#" + sigId);
		Element props = append(qualifying, "SignedProperties");
		// The "#signedProps" reference targets this Id; it is registered as an ID attribute before
		// signing so that the reference resolves.
		props.setAttribute("Id", "signedProps");
		Element sigProps = append(props, "SignedSignatureProperties");
		append(sigProps, "SigningTime").setTextContent(utc.format(new Date()));
		Element cert = append(append(sigProps, "SigningCertificate"), "Cert");
		Element digest = append(cert, "CertDigest");
		Element method = doc.createElementNS(XMLSignature.XMLNS, "ds:DigestMethod");
		method.setAttribute("Algorithm", DigestMethod.SHA1);
		digest.appendChild(method);
		Element value = doc.createElementNS(XMLSignature.XMLNS, "ds:DigestValue");
		// CertDigest is the Base64 SHA-1 of the certificate's DER encoding, matching the SHA-1
		// DigestMethod declared just above.
		value.setTextContent(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(certificate.getEncoded())));
		digest.appendChild(value);
		Element serial = append(cert, "IssuerSerial");
		Element issuer = doc.createElementNS(XMLSignature.XMLNS, "ds:X509IssuerName");
		// IssuerSerial identifies the certificate by its issuer distinguished name in RFC 2253
		// form and its decimal serial number.
		issuer.setTextContent(certificate.getIssuerX500Principal().getName());
		serial.appendChild(issuer);
		Element number = doc.createElementNS(XMLSignature.XMLNS, "ds:X509SerialNumber");
		number.setTextContent(certificate.getSerialNumber().toString());
		serial.appendChild(number);

		// Plain XML-DSig properties that hold the signed document's URI as text; the
		// "#signedDocument" reference below covers the SignatureProperty.
		Element properties = doc.createElementNS(XMLSignature.XMLNS, "ds:SignatureProperties");
		Element property = doc.createElementNS(XMLSignature.XMLNS, "ds:SignatureProperty");
		property.setAttribute("Id", "signedDocument");
		property.setAttribute("Target", "#" + sigId);
		property.setTextContent(signed.toString());
		properties.appendChild(property);

		// The objects appear inside ds:Signature in this order: manifest, XAdES properties,
		// signature properties.
		List<XMLObject> xmlObjects = new ArrayList<XMLObject>();
		xmlObjects.add(fac.newXMLObject(Collections.singletonList(manifest), null, null, null));
		xmlObjects.add(fac.newXMLObject(Collections.singletonList(new DOMStructure(qualifying)), null, null, null));
		xmlObjects.add(fac.newXMLObject(Collections.singletonList(new DOMStructure(properties)), null, null, null));

		List<Reference> refs = new ArrayList<Reference>();
		// The type URIs tell verifiers what each target is (a Manifest, XAdES SignedProperties);
		// the third reference carries no type.
		refs.add(fac.newReference("#manifest", fac.newDigestMethod(DigestMethod.SHA1, null), null, Manifest.TYPE, null));
		refs.add(fac.newReference("#signedProps", fac.newDigestMethod(DigestMethod.SHA1, null), null, "http://uri.etsi.org/01903#SignedProperties", null));
		refs.add(fac.newReference("#signedDocument", fac.newDigestMethod(DigestMethod.SHA1, null)));
		// SignedInfo is canonicalized with exclusive C14N and signed with RSA-SHA1, so the key
		// must be an RSA key.
		SignedInfo si = fac.newSignedInfo(fac.newCanonicalizationMethod(CanonicalizationMethod.EXCLUSIVE, (C14NMethodParameterSpec) null),
				fac.newSignatureMethod(SignatureMethod.RSA_SHA1, null), refs);
		KeyInfoFactory kif = fac.getKeyInfoFactory();
		// KeyInfo carries the signer certificate as X509Data, and sigId becomes the Signature
		// element's Id.
		XMLSignature signature = fac.newXMLSignature(si,
				kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(certificate)))), xmlObjects, sigId, null);
		// The parent node is doc itself, so the signature becomes the document element.
		DOMSignContext context = new DOMSignContext(key, doc);
		// These Id attributes are plain attributes made with setAttribute. They are registered as
		// IDs so that "#signedProps" and "#signedDocument" can be dereferenced during signing.
		context.setIdAttributeNS(props, null, "Id");
		context.setIdAttributeNS(property, null, "Id");
		signature.sign(context);
		return doc;
	}

	/**
	 * Creates a xades-prefixed child in the parent's own document and returns it, so calls can be
	 * chained.
	 */
	private static Element append(Element parent, String name) {
		Element e = parent.getOwnerDocument().createElementNS(XADES_NS, "xades:" + name);
		parent.appendChild(e);
		return e;
	}
}

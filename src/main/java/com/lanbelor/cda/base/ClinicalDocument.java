/*
 * Builds a DOM document with a ClinicalDocument root, then lets the header object and then the
 * body object append their elements to it. All of this happens inside the constructor. The
 * finished tree is read with getCda(), and the header and body objects remain available to callers
 * that need their data.
 */
package com.lanbelor.cda.base;

import com.lanbelor.cda.base.body.CdaBody;
import com.lanbelor.cda.base.header.CdaHeader;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A CDA document built from a header and a body: the ClinicalDocument root in the HL7 v3
 * namespace, the header elements, then the body.
 */
public class ClinicalDocument<H extends CdaHeader, B extends CdaBody>
{
	public static final String NS_HL7V3 = "urn:hl7-org:v3";
	public static final String NS_XSI = "http://www.w3.org/2001/XMLSchema-instance";

	protected H objHeader;
	protected B objBody;
	private Document xmlCda;

	public ClinicalDocument(H objHeader, B objBody) throws Exception
	{
		this.objHeader = objHeader;
		this.objBody = objBody;

		DocumentBuilderFactory objFactory = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed so that createElementNS puts the root in the HL7 v3
		// namespace.
		objFactory.setNamespaceAware(true);
		xmlCda = objFactory.newDocumentBuilder().newDocument();
		Element elemClinicalDocument = xmlCda.createElementNS(NS_HL7V3, "ClinicalDocument");
		// The xsi prefix is declared once on the root, so descendant elements can use xsi
		// attributes without their own declaration.
		elemClinicalDocument.setAttributeNS("http://www.w3.org/2000/xmlns/", "xmlns:xsi", NS_XSI);
		xmlCda.appendChild(elemClinicalDocument);

		// The header goes first: a body may read header elements (BPPC renders documentationOf).
		objHeader.createHeaderInformation(elemClinicalDocument);
		objBody.createBody(elemClinicalDocument);
	}

	public Document getCda()
	{
		return xmlCda;
	}

	public H getHeader()
	{
		return objHeader;
	}

	public B getBody()
	{
		return objBody;
	}
}

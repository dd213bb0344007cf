/*
 * Builds the structured body of a CDA document as a single section. The code comes from the XDS
 * type codes, and the section's text is generated from the header's documentationOf elements
 * through a level 2 template. The byte-array constructor leaves the code null and the title empty,
 * so only the template constructor supplies them. createStructuredBody searches the owner
 * document, so the header's documentationOf elements must already be in it when the body is built.
 */
package com.lanbelor.cda.bppc.body;

import com.lanbelor.cda.base.body.CdaBody;
import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.level2.CdaL2Creator;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.codesystem.define.CodeSystemDef;
import com.lanbelor.valueset.model.interfaces.SchemeSetDefinition;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;

import java.util.ArrayList;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BPPCBody extends CdaBody
{
	private ConceptDescriptor objCode;
	private String strTitle;

	/**
	 * File form: stores the bytes and media type in CdaBody, with no section code and an empty
	 * title.
	 */
	public BPPCBody(byte[] byteFile, String strMediaType)
	{
		super(byteFile, strMediaType);
		objCode = null;
		strTitle = "";
	}
	
	public BPPCBody(String strL2TemplateFilename, String strLanguageCode, String strTypeCode, String strTitle) throws Exception
	{
		super(strL2TemplateFilename, strLanguageCode);
		
		// Looks up the section code by the given type code in the XdsCodes TypeCodes set, in the
		// requested language.
		objCode = CdaUtilities.createConceptDescriptor(CodeSystemDef.XdsCodes, SchemeSetDefinition.TypeCodes, strLanguageCode, strTypeCode);
		this.strTitle = strTitle;
	}
	
	@Override
	protected Element createStructuredBody(Element elemOwnerDocument) throws Exception
	{
		Element elemComponent = (Element)XmlCreator.appendElement(elemOwnerDocument, "component");
		Element elemStructuredBody = (Element)XmlCreator.appendElement(elemComponent, "structuredBody");
		XmlCreator.addAttribute(elemStructuredBody, "classCode", strClassCode);
		XmlCreator.addAttribute(elemStructuredBody, "moodCode", strMoodCode);
		
		Element elemSection = createComponentSection(elemStructuredBody, null, objCode, strTitle);
		Element elemText = (Element)XmlCreator.appendElement(elemSection, "text");

		// Render the header's documentationOf elements as level 2 text of the section
		ArrayList<Node> objDocumentationOfNodeList = new ArrayList<Node>();
		// Searches the owner document rather than the new section, so documentationOf elements not
		// yet appended are missed.
		XmlInspector.getSpecificElementsByName(objDocumentationOfNodeList, elemOwnerDocument, "documentationOf");
		
		CdaL2Creator objCdaL2Creator = CdaL2Creator.getInstance(strL2TemplateFilename);
		objCdaL2Creator.createLevel2("documentationOf", strLanguageCode, elemText, objDocumentationOfNodeList);

		// Returns the structuredBody, not its enclosing component.
		return elemStructuredBody;
	}
}

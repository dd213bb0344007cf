/*
 * Rewrites the parent-document links of an HL7 CDA ClinicalDocument and maps the document to a
 * form ID through its templateId roots. The constructor parses the input bytes once into a DOM and
 * records whether the root is a ClinicalDocument in the urn:hl7-org:v3 namespace.
 * appendParentDocument edits that DOM in place and serializes it again: it removes the old
 * relatedDocument elements, inserts a new one, then gives the document a new id.
 * mapFormIDForDocument only reads the DOM, so it also sees any edits made earlier on the same
 * instance.
 */
package com.lanbelor.ehr.base.plugin.forms.converter;

import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.ehr.base.plugin.forms.FormsPluginCfg;
import com.lanbelor.xml.creation.XmlCreator;
import com.lanbelor.xml.inspection.XmlInspector;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class CdaManipulator {
	/**
	 * Every method writes its warn, fine and finest log entries to this transaction.
	 */
	private Transaction				transaction;
	/**
	 * Kept so that appendParentDocument can return the input bytes untouched when the root is not
	 * a ClinicalDocument.
	 */
	private byte[]					originDocument;
	/**
	 * appendParentDocument changes this DOM in place, so a second call starts from the already
	 * edited tree and removes the relatedDocument that the first call added.
	 */
	private Document				xmlDocument;
	private boolean					isClinicalDocument;

	
	/* *******************************************
	 *  *						constructor
	 * ********************************************/

	public CdaManipulator(Transaction transaction, byte[] document) 
		throws Exception{
		
		this.transaction			= transaction;
		this.originDocument			= document;
		this.xmlDocument			= XmlCreator.createDocument(document);
		// This must come after xmlDocument is assigned, because isClinicalDocument() reads it; the
		// result is cached and never recomputed.
		this.isClinicalDocument		= isClinicalDocument();
	}

	
	/* *******************************************
	 *  *				interface methods
	 * ********************************************/

	public byte[] appendParentDocument(DocumentClientDto parentDocument, 
			String documentUniqueId, 
			String documentRelation) 
		throws Exception{
		
		// A null or empty id is replaced with the value from CdaUtilities.generateOID; that value
		// is discarded if the check below returns early.
		if(documentUniqueId == null || documentUniqueId.equals("")){
			transaction.addWarn("appendParentDocument: No new document uniqueID given. Generate new one.");
			documentUniqueId = CdaUtilities.generateOID();
		}

		// A non-ClinicalDocument is returned as the original bytes with no edits and no id change,
		// whereas mapFormIDForDocument throws in this case.
		if (!isClinicalDocument) {
			transaction.addWarn("appendParentDocument: Document is no ClinicalDocument (urn:hl7-org:v3).");
			return originDocument;
		}
		
		Element clinicalDocument = xmlDocument.getDocumentElement();

		ArrayList<Element> relatedDocuments = new ArrayList<Element>();
		XmlInspector.getSpecificElementsByName(relatedDocuments, clinicalDocument, "relatedDocument", "urn:hl7-org:v3");
		transaction.addFine("appendParentDocument: Found "+relatedDocuments.size()+" relatedDocument elements in ClinicalDocument to remove.");
		
		// removeChild works only on direct children of the root; DOM throws if a found element
		// sits deeper in the tree.
		for (Element relatedDocument : relatedDocuments) {
			clinicalDocument.removeChild(relatedDocument);
		}

		Element elementAfter = null;
		// Chooses the anchor in order authorization, then componentOf, then component; for
		// example, a document with componentOf and component but no authorization anchors on
		// componentOf.
		Element authorization = XmlInspector.getSpecificElementByName(clinicalDocument, "authorization", "urn:hl7-org:v3");
		if(authorization != null){
			elementAfter = authorization;
		} else {
			
			Element componentOf = XmlInspector.getSpecificElementByName(clinicalDocument, "componentOf", "urn:hl7-org:v3");
			if(componentOf != null){
				elementAfter = componentOf;
			} else {
				
				Element component = XmlInspector.getSpecificElementByName(clinicalDocument, "component", "urn:hl7-org:v3");
				if(component != null){
					elementAfter = component;
				} else {
					// By this point the old relatedDocument elements have already been removed
					// from the in-memory DOM, so a failure leaves it edited.
					throw new Exception("ClinicalDocument doesn't contain required element 'component'. CDA is not valid.");
				}
			}
		}
			
		transaction.addFine("appendParentDocument: Append ParentDocument information before the element '"+elementAfter.getNodeName()+"'.");
		// The parent link is built before the document id is replaced; both steps can throw, and
		// either failure stops the method before serialization.
		createParentDocument(elementAfter, parentDocument, documentRelation);
		replaceDocumentIdentifier(documentUniqueId);
		
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		new XmlSerializer().serialize(xmlDocument, outStream);
		byte[] newDocument = outStream.toByteArray();
		
		// The guard avoids building a string of the whole document when finest logging is off; new
		// String uses the platform default charset.
		if(transaction.shouldLogFinest()){
			transaction.addFinest("ClinicalDocument with parent information:\n"+new String(newDocument));
		}
		return newDocument;
	}
		
	
	/* *******************************************
	 *  *				supporting methods
	 * ********************************************/

	private void createParentDocument(Element elementAfter, DocumentClientDto parentDocument, String documentRelation) 
		throws Exception{
		// This check runs only after appendParentDocument has removed the relatedDocument
		// elements.
		if(documentRelation == null || documentRelation.equals("")){
			throw new Exception("No document relation set.");
		}
		
		Element relatedDocument = XmlCreator.appendElementNSBefore(xmlDocument.getDocumentElement(), elementAfter, "urn:hl7-org:v3", "relatedDocument");
		XmlCreator.addAttribute(relatedDocument, "typeCode", documentRelation);

		Element parentElement = XmlCreator.appendElementNS(relatedDocument, "urn:hl7-org:v3", "parentDocument");
		
		// UniqueIdentifier
		String uniqueId = parentDocument.getUniqueId();
		// Splits on a literal caret, for example "1.2.3^abc" gives root 1.2.3 and extension abc.
		// "a^b^c" has three parts and becomes a single root. "1.2.3^" loses its trailing empty
		// part, so its whole text becomes the root. A null uniqueId throws a NullPointerException
		// here.
		String[] uniqueIdParts = uniqueId.split("\\^");
		if(uniqueIdParts != null && uniqueIdParts.length == 2){
			String root = uniqueIdParts[0];
			String extension = uniqueIdParts[1];
			
			transaction.addFine("createParentDocument: Set parent id with UniqueId='"+uniqueId+"' (root='"+root+"', extension='"+extension+"').");
			Element id = XmlCreator.appendElementNS(parentElement, "urn:hl7-org:v3", "id", "root", root);
			XmlCreator.addAttribute(id, "extension", extension);
		} else {
			transaction.addFine("createParentDocument: Set parent id with UniqueId='"+uniqueId+"'.");
			XmlCreator.appendElementNS(parentElement, "urn:hl7-org:v3", "id", "root", uniqueId);
		}

		// UUID
		String uuid = parentDocument.getUUID();
		transaction.addFine("createParentDocument: Set parent id with UUID='"+uuid+"' and assigningAuthorityName='XDSDocumentEntry.UUID'");
		// A second id always carries the UUID, marked with assigningAuthorityName so that it can
		// be told apart from the uniqueId entry.
		Element id = XmlCreator.appendElementNS(parentElement, "urn:hl7-org:v3", "id", "root", uuid);
		XmlCreator.addAttribute(id, "assigningAuthorityName", "XDSDocumentEntry.UUID");
	}

	private void replaceDocumentIdentifier(String documentUniqueId) 
		throws Exception{
		Element id = XmlInspector.getSpecificElementByName(xmlDocument.getDocumentElement(), "id", "urn:hl7-org:v3");
		if(id != null){
			transaction.addFine("replaceDocumentIdentifier: Set new document uniqueID="+documentUniqueId);
			XmlCreator.addAttribute(id, "root", documentUniqueId);
			// The old extension is removed so that it does not stay paired with the new root.
			id.removeAttribute("extension");
		} else {
			throw new Exception("ClinicalDocument doesn't contain required element 'id'. CDA is not valid.");
		}
	}
	
	private boolean isClinicalDocument() throws Exception{
		// Both the local name and the namespace must match, so a root named ClinicalDocument in
		// another namespace is rejected.
		if(	xmlDocument.getDocumentElement().getLocalName().equals("ClinicalDocument") && 
			xmlDocument.getDocumentElement().getNamespaceURI().equals("urn:hl7-org:v3") ){
			return true;
		}
		return false;
	}
	
	public String mapFormIDForDocument(FormsPluginCfg cfg) throws Exception{
		if (!isClinicalDocument) {
			throw new Exception("mapFormIDForDocument: Document is no ClinicalDocument (urn:hl7-org:v3). Cannot map formID.");
		}
		
		Element clinicalDocument = xmlDocument.getDocumentElement();
		ArrayList<Element> templateIdElements = new ArrayList<Element>();
		XmlInspector.getSpecificElementsByName(templateIdElements, clinicalDocument, "templateId", "urn:hl7-org:v3");
		transaction.addFine("mapFormIDForDocument: Found "+templateIdElements.size()+" templateId elements in ClinicalDocument.");
		
		List<String> documentTemplateIds = new ArrayList<String>();
		for (Element templateIdElement : templateIdElements) {
			String documentTemplateId = XmlInspector.getAttributeValue(templateIdElement, "root");
			// templateId elements with a missing or empty root are skipped.
			if(documentTemplateId != null && !documentTemplateId.equals("")){
				documentTemplateIds.add(documentTemplateId);
			}
		}
		transaction.addFine("mapFormIDForDocument: TemplateIds from ClinicalDocument="+documentTemplateIds.size());
		
		List<String> configTemplateIds = cfg.getTemplateIdList();
		transaction.addFine("mapFormIDForDocument: Configured TemplateIds="+configTemplateIds.size());
		
		// The outer loop follows document order, so the first document templateId that appears
		// anywhere in the config wins; with document [A, B] and config [B, A], A's form ID is
		// returned.
		for (String documentTemplateId : documentTemplateIds) {
			for (String configTemplateId : configTemplateIds) {
				if(documentTemplateId.equals(configTemplateId)){
					transaction.addFine("mapFormIDForDocument: Found configuration for templateId="+configTemplateId);
					return cfg.getFormID(configTemplateId);
				}
			}
		}
		// Returns null when no templateId matches, including when the document has no templateIds
		// at all.
		return null;
	}
}

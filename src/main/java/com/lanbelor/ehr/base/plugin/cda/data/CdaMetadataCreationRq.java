/*
 * Mutable request for createCdaMetadata, filled through setters after the no-argument constructor.
 * Every field starts null and stays null until its setter is called. The caller fills in the CDA
 * bytes and the codes the document does not carry, and adds the parent document and relationship
 * only for a replacement.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

/**
 * A CDA document whose XDS metadata is to be made, with the codes that the document does not
 * carry and, for a replacement, the parent document and relationship.
 */
public class CdaMetadataCreationRq
{
	/**
	 * Holds the caller's array as given; setCda stores the reference and does not copy it.
	 */
	private byte[] _cda;
	private String _practiceSettingCode;
	private String _classCode;
	private String _contentTypeCode;
	private String _formatCode;
	/**
	 * Stays null for a document that replaces nothing, because the constructor sets nothing.
	 */
	private DocumentClientDto _parentDocument;
	private String _parentDocumentRelationship;

	/**
	 * Nothing is initialised here, so the caller must call each needed setter before handing the
	 * request on.
	 */
	public CdaMetadataCreationRq()
	{
	}

	public byte[] getCda() { return _cda; }
	public void setCda(byte[] cda) { _cda = cda; }
	public String getPracticeSettingCode() { return _practiceSettingCode; }
	public void setPracticeSettingCode(String practiceSettingCode) { _practiceSettingCode = practiceSettingCode; }
	public String getClassCode() { return _classCode; }
	public void setClassCode(String classCode) { _classCode = classCode; }
	public String getContentTypeCode() { return _contentTypeCode; }
	public void setContentTypeCode(String contentTypeCode) { _contentTypeCode = contentTypeCode; }
	public String getFormatCode() { return _formatCode; }
	public void setFormatCode(String formatCode) { _formatCode = formatCode; }
	public DocumentClientDto getParentDocument() { return _parentDocument; }
	public void setParentDocument(DocumentClientDto parentDocument) { _parentDocument = parentDocument; }
	public String getParentDocumentRelationship() { return _parentDocumentRelationship; }
	public void setParentDocumentRelationship(String parentDocumentRelationship) { _parentDocumentRelationship = parentDocumentRelationship; }
}

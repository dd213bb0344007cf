/*
 * Keeps most document attributes as boxed objects in one Object array addressed by index
 * constants, with typed getters and setters that cast in and out of it. String fields are read by
 * a cast, int fields turn null into 0, and boolean fields count only Boolean.TRUE as true. The
 * code lists, submission set, authors, child documents and previous version are held as separate
 * references with plain accessors.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;

import java.util.ArrayList;
import java.util.List;

/**
 * An XDS document entry. The plain fields are held in the values array, one slot each (see the
 * F_ constants), so that a DtoSorter can order documents by a field index and a caller can
 * blank all of them at once with setValues; the coded values, the submission set, the authors
 * and the related documents are held apart.
 */
public class DocumentClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Each constant is an index into values and must stay below FIELD_COUNT; a new field needs a
	 * new constant and a larger FIELD_COUNT, or its setter throws ArrayIndexOutOfBoundsException.
	 */
	public static final int F_UUID = 0, F_UNIQUE_ID = 1, F_PATIENT_ID = 2, F_SOURCE_RECORD_TARGET_ID = 3, F_REPOSITORY_UNIQUE_ID = 4,
			F_HOME_COMMUNITY_ID = 5, F_MIME_TYPE = 6, F_URI = 7, F_LOADER_URI = 8, F_USED_XDS_CONS = 9, F_DOC_STATUS = 10,
			F_PARENT_DOCUMENT_ID = 11, F_PARENT_DOCUMENT_RELATIONSHIP = 12, F_EHR_DOC_TYPE = 13, F_EHR_DOC_STATUS = 14,
			F_DOC_HANDLING_TYPE = 15, F_SELF_XCA = 16, F_VISIBLE = 17, F_VIEWABLE = 18, F_CREATION_TIME = 19, F_REMOTE_DOC = 20;
	/**
	 * Equals the highest index, 20, plus one.
	 */
	private static final int FIELD_COUNT = 21;

	/**
	 * Every slot starts null, so string getters return null, int getters 0 and boolean getters
	 * false until set.
	 */
	private Object[] values = new Object[FIELD_COUNT];
	private IHEClassificationClientDto objTypeCode;
	private IHEClassificationClientDto objPracticeSettingCode;
	private IHEClassificationClientDto objClassCode;
	private ArrayList<IHEClassificationClientDto> objConfidentialityCode;
	private IHEClassificationClientDto objHealthcareFacilityCode;
	private IHEClassificationClientDto objFormatCode;
	private ArrayList<IHEClassificationClientDto> objEventCode;
	private SubmissionSetClientDto objSubmissionSet;
	private List<AuthorMetadataClientDto> objAuthor = new ArrayList<AuthorMetadataClientDto>();
	private List<DocumentClientDto> objChildDocuments = new ArrayList<DocumentClientDto>();
	private DocumentClientDto objPreviousVersionDocument;

	public DocumentClientDto()
	{
	}

	/**
	 * Returns the array itself, so writes by a caller change this document's fields directly.
	 */
	public Object[] getValues() { return values; }
	/**
	 * Takes the array as given: a shorter array makes getters for higher indexes throw
	 * ArrayIndexOutOfBoundsException, a null array makes every getter throw NullPointerException,
	 * and a slot of the wrong type throws ClassCastException when read.
	 */
	public void setValues(Object[] values) { this.values = values; }

	/**
	 * A plain cast, so a non-String value in the slot throws ClassCastException.
	 */
	private String str(int intField) { return (String)values[intField]; }
	/**
	 * Null reads as 0, so an unset field cannot be told apart from one set to 0; setEhrDocType(3)
	 * autoboxes 3 into the slot and this returns 3.
	 */
	private int intValue(int intField) { return values[intField] != null ? ((Integer)values[intField]).intValue() : 0; }
	/**
	 * Only Boolean.TRUE counts; both null and Boolean.FALSE read as false.
	 */
	private boolean bolValue(int intField) { return Boolean.TRUE.equals(values[intField]); }

	public String getUUID() { return str(F_UUID); }
	public void setUUID(String strUUID) { values[F_UUID] = strUUID; }
	public String getUniqueId() { return str(F_UNIQUE_ID); }
	public void setUniqueId(String strUniqueId) { values[F_UNIQUE_ID] = strUniqueId; }
	public String getPatientId() { return str(F_PATIENT_ID); }
	public void setPatientId(String strPatientId) { values[F_PATIENT_ID] = strPatientId; }
	public String getSourceRecordTargetId() { return str(F_SOURCE_RECORD_TARGET_ID); }
	public void setSourceRecordTargetId(String strId) { values[F_SOURCE_RECORD_TARGET_ID] = strId; }
	public String getRepositoryUniqueId() { return str(F_REPOSITORY_UNIQUE_ID); }
	public void setRepositoryUniqueId(String strId) { values[F_REPOSITORY_UNIQUE_ID] = strId; }
	public String getHomeCommunityId() { return str(F_HOME_COMMUNITY_ID); }
	public void setHomeCommunityId(String strId) { values[F_HOME_COMMUNITY_ID] = strId; }
	public String getMimeType() { return str(F_MIME_TYPE); }
	public void setMimeType(String strMimeType) { values[F_MIME_TYPE] = strMimeType; }
	public String getUri() { return str(F_URI); }
	public void setUri(String strUri) { values[F_URI] = strUri; }
	public String getLoaderUri() { return str(F_LOADER_URI); }
	public void setLoaderUri(String strUri) { values[F_LOADER_URI] = strUri; }
	public String getUsedXdsCons() { return str(F_USED_XDS_CONS); }
	public void setUsedXdsCons(String strUsedXdsCons) { values[F_USED_XDS_CONS] = strUsedXdsCons; }
	public String getDocStatus() { return str(F_DOC_STATUS); }
	public void setDocStatus(String strDocStatus) { values[F_DOC_STATUS] = strDocStatus; }
	public String getParentDocumentId() { return str(F_PARENT_DOCUMENT_ID); }
	public void setParentDocumentId(String strId) { values[F_PARENT_DOCUMENT_ID] = strId; }
	public String getParentDocumentRelationShip() { return str(F_PARENT_DOCUMENT_RELATIONSHIP); }
	public void setParentDocumentRelationShip(String strRelation) { values[F_PARENT_DOCUMENT_RELATIONSHIP] = strRelation; }
	public String getCreationTime() { return str(F_CREATION_TIME); }
	public void setCreationTime(String strCreationTime) { values[F_CREATION_TIME] = strCreationTime; }
	public int getEhrDocTypeIntValue() { return intValue(F_EHR_DOC_TYPE); }
	public void setEhrDocType(int intEhrDocType) { values[F_EHR_DOC_TYPE] = intEhrDocType; }
	public int getEhrDocStatusIntValue() { return intValue(F_EHR_DOC_STATUS); }
	public void setEhrDocStatus(int intEhrDocStatus) { values[F_EHR_DOC_STATUS] = intEhrDocStatus; }
	/** How the document is handled when fetched; 0 when not set. */
	public Integer getDocHandlingType() { return intValue(F_DOC_HANDLING_TYPE); }
	/**
	 * A null argument empties the slot, which getDocHandlingType then reads as 0.
	 */
	public void setDocHandlingType(Integer intDocHandlingType) { values[F_DOC_HANDLING_TYPE] = intDocHandlingType; }
	public boolean isSelfXcaBooleanValue() { return bolValue(F_SELF_XCA); }
	/**
	 * Unlike the flag setters below, this one can store false as well as true.
	 */
	public void setSelfXca(boolean bolSelfXca) { values[F_SELF_XCA] = bolSelfXca; }
	/**
	 * These flags can only be raised; clearing one needs a write to the array, e.g.
	 * getValues()[F_VISIBLE] = null.
	 */
	public void setFlagVisible() { values[F_VISIBLE] = Boolean.TRUE; }
	public boolean isVisible() { return bolValue(F_VISIBLE); }
	public void setFlagViewable() { values[F_VIEWABLE] = Boolean.TRUE; }
	public boolean isViewable() { return bolValue(F_VIEWABLE); }
	public void setFlagRemoteDoc() { values[F_REMOTE_DOC] = Boolean.TRUE; }
	public boolean isRemoteDoc() { return bolValue(F_REMOTE_DOC); }

	public IHEClassificationClientDto getTypeCode() { return objTypeCode; }
	public void setTypeCode(IHEClassificationClientDto objCode) { this.objTypeCode = objCode; }
	public IHEClassificationClientDto getPracticeSettingCode() { return objPracticeSettingCode; }
	public void setPracticeSettingCode(IHEClassificationClientDto objCode) { this.objPracticeSettingCode = objCode; }
	public IHEClassificationClientDto getClassCode() { return objClassCode; }
	public void setClassCode(IHEClassificationClientDto objCode) { this.objClassCode = objCode; }
	/**
	 * Null until set, unlike the author and child document lists, which start empty.
	 */
	public ArrayList<IHEClassificationClientDto> getConfidentialityCode() { return objConfidentialityCode; }
	public void setConfidentialityCode(ArrayList<IHEClassificationClientDto> objCode) { this.objConfidentialityCode = objCode; }
	public IHEClassificationClientDto getHealthcareFacilityCode() { return objHealthcareFacilityCode; }
	public void setHealthcareFacilityCode(IHEClassificationClientDto objCode) { this.objHealthcareFacilityCode = objCode; }
	public IHEClassificationClientDto getFormatCode() { return objFormatCode; }
	public void setFormatCode(IHEClassificationClientDto objCode) { this.objFormatCode = objCode; }
	public ArrayList<IHEClassificationClientDto> getEventCode() { return objEventCode; }
	public void setEventCode(ArrayList<IHEClassificationClientDto> objEventCode) { this.objEventCode = objEventCode; }
	public SubmissionSetClientDto getSubmissionSet() { return objSubmissionSet; }
	public void setSubmissionSet(SubmissionSetClientDto objSubmissionSet) { this.objSubmissionSet = objSubmissionSet; }
	/**
	 * Returns the list itself and has no setter, so authors are added in place.
	 */
	public List<AuthorMetadataClientDto> getAuthor() { return objAuthor; }
	public List<DocumentClientDto> getChildDocuments() { return objChildDocuments; }
	public DocumentClientDto getPreviousVersionDocument() { return objPreviousVersionDocument; }
	/**
	 * Stores only the reference; the previous version gets no link back to this document.
	 */
	public void setPreviousVersionDocument(DocumentClientDto objDocument) { this.objPreviousVersionDocument = objDocument; }

	@Override
	public String toString()
	{
		// Prints only seven string fields, null where unset; codes, flags, authors and related
		// documents are left out.
		return "Document uuid=" + getUUID() + ", uniqueId=" + getUniqueId() + ", patientId=" + getPatientId() + ", repository=" + getRepositoryUniqueId()
				+ ", homeCommunityId=" + getHomeCommunityId() + ", mimeType=" + getMimeType() + ", uri=" + getUri();
	}
}

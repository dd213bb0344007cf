/*
 * Builds XDS DocumentMetadata from a DocumentClientDto: IDs, MIME type, creation time, the
 * single-valued codes, the confidentiality and event code lists, and the authors. Every code
 * passes through toClassification, so a missing DTO code becomes null and only a code's first
 * scheme survives.
 */
package com.lanbelor.ehr.base.mapper.xds;

import com.lanbelor.configuration.xds.metadata.IHEClassification;
import com.lanbelor.configuration.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

/**
 * Maps the client DTOs of a source submission to the XDS library's metadata.
 */
public class EhrXdsSrcMapper
{
	/**
	 * The document entry of a document DTO for the XDS patient ID (the source patient ID is the
	 * local one); the DTO's unique ID is kept, or a new one made.
	 */
	public static DocumentMetadata toDocumentMetadata(DocumentClientDto dto, String xdsPid, String sourcePid)
	{
		DocumentMetadata md = new DocumentMetadata();
		// Null and empty both count as no ID here.
		if (dto.getUniqueId() != null && dto.getUniqueId().length() > 0)
			md.setUniqueID(dto.getUniqueId());
		md.setPatientID(xdsPid);
		md.setSourceRecordTargetID(sourcePid);
		md.setMimeType(new MimeType(dto.getMimeType()));
		// Without a creation time the current time is set, so the entry always carries one.
		if (dto.getCreationTime() != null)
			md.setCreationTime(dto.getCreationTime());
		else
			md.setCreationTime(java.util.Calendar.getInstance());
		md.setClassCode(toClassification(dto.getClassCode()));
		md.setTypeCode(toClassification(dto.getTypeCode()));
		md.setFormatCode(toClassification(dto.getFormatCode()));
		md.setPracticeSettingCode(toClassification(dto.getPracticeSettingCode()));
		md.setHealthcareFacilityCode(toClassification(dto.getHealthcareFacilityCode()));
		// Null lists are skipped; elements are added in order, and toClassification turns a null
		// element into null.
		if (dto.getConfidentialityCode() != null)
			for (IHEClassificationClientDto confidentiality : dto.getConfidentialityCode())
				md.addConfidentialityCode(toClassification(confidentiality));
		if (dto.getEventCode() != null)
			for (IHEClassificationClientDto event : dto.getEventCode())
				md.addEventCode(toClassification(event));
		// An empty author list is treated like null and leaves the metadata's author unset.
		if (dto.getAuthor() != null && !dto.getAuthor().isEmpty())
		{
			ArrayList<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
			for (AuthorMetadataClientDto a : dto.getAuthor())
			{
				// Institution, person and telecom go to the constructor; role and specialty are
				// set after it.
				AuthorMetadata author = new AuthorMetadata(a.getInstitution(), a.getPerson(), a.getTelecommunication());
				author.setAuthorRole(a.getRole());
				author.setAuthorSpeciality(a.getSpecialty());
				authors.add(author);
			}
			md.setAuthor(authors);
		}
		return md;
	}

	/** Code, display and the first scheme of a classification DTO; null for null. */
	public static IHEClassification toClassification(IHEClassificationClientDto dto)
	{
		if (dto == null)
			return null;
		// Only the first scheme is kept: schemes {A, B} give A, and a null or empty array gives
		// null.
		String scheme = dto.getSchema() != null && dto.getSchema().length > 0 ? dto.getSchema()[0] : null;
		return new IHEClassification(dto.getNodeRepresentation(), dto.getValue(), scheme);
	}
}

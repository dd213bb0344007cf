/*
 * Request to import chosen content from the media into the system. It extends the content request,
 * which already names the patient on the media, with the matching patient on the system and the
 * folders and documents to import. Every field starts null.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

public class XdmImportPatientContentRequest extends XdmPatientContentOnMediaRequest {
	private static final long serialVersionUID = -2339489144304276679L;
	
	private EhrPatientClientDto patient_on_system = null;
	private FolderClientDto[] folders = null;
	private DocumentClientDto[] documents = null;
	
	public XdmImportPatientContentRequest() {
		super();
	}

	/**
	 * The base constructor stores the directory ID and the media patient first, then the setters
	 * fill in the rest. The arrays are kept as given and not copied, so later changes to them show
	 * in the request.
	 */
	public XdmImportPatientContentRequest(String directory_id, EhrPatientClientDto patient_on_media, EhrPatientClientDto patient_on_system, FolderClientDto[] folders, DocumentClientDto[] documents) {
		super(directory_id, patient_on_media);
		setPatientOnSystem(patient_on_system);
		setFolders(folders);
		setDocuments(documents);
	}

	public void setPatientOnSystem(EhrPatientClientDto patient_on_system) {
		this.patient_on_system = patient_on_system;
	}
	
	public EhrPatientClientDto getPatientOnSystem() {
		return patient_on_system;
	}

	public void setFolders(FolderClientDto[] folders) {
		this.folders = folders;
	}
	
	public FolderClientDto[] getFolders() {
		return folders;
	}

	public void setDocuments(DocumentClientDto[] documents) {
		this.documents = documents;
	}
	
	public DocumentClientDto[] getDocuments() {
		return documents;
	}

	
	/**
	 * Prints only the directory ID and the media patient. The patient is appended with no label
	 * and no trailing newline, and the system patient, folders and documents are left out.
	 */
	public String toString() {
		StringBuffer ret = toStringBaseRequest(getClass());
		ret.append("DirectoryID: " + getDirectoryID() + "\n");
		ret.append(getPatientOnMedia());
		return ret.toString();
	}
}

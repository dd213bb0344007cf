/*
 * Holds one XDS folder as a client DTO: the patient id, the folder's documents, a link to the
 * folder it replaces and a flag for folders from another community. The document list has no
 * setter, so callers fill it through the list that getDocuments returns. Earlier versions form a
 * chain through getPreviousVersionFolder.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;

import java.util.ArrayList;
import java.util.List;

/**
 * An XDS folder: patient, documents, the previous version and whether it comes from a remote
 * community.
 */
public class FolderClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	private String strPatientId;
	/**
	 * Created here and never replaced, so getDocuments never returns null, and anything added
	 * through it changes this folder.
	 */
	private List<DocumentClientDto> objDocuments = new ArrayList<DocumentClientDto>();
	private FolderClientDto objPreviousVersionFolder;
	private boolean bolRemoteFolder;

	public String getPatientId() { return strPatientId; }
	public void setPatientId(String strPatientId) { this.strPatientId = strPatientId; }
	public List<DocumentClientDto> getDocuments() { return objDocuments; }
	public FolderClientDto getPreviousVersionFolder() { return objPreviousVersionFolder; }
	public void setPreviousVersionFolder(FolderClientDto objFolder) { this.objPreviousVersionFolder = objFolder; }
	/**
	 * Nothing clears the flag, so once set, isRemoteFolder stays true for this object.
	 */
	public void setFlagRemoteFolder() { bolRemoteFolder = true; }
	public boolean isRemoteFolder() { return bolRemoteFolder; }
}

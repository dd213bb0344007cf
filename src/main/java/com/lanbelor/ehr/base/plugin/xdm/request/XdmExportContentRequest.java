/*
 * Bundles one patient with the folders and documents chosen for an XDM export, keeping the
 * caller's list references; either the no-argument constructor plus setters or the three-argument
 * constructor fills it.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.util.List;

/**
 * <p>The <code>XdmExportContentRequest</code> is a data transfer object (DTO) that contains
 * all needed information for the <code>com.lanbelor.ehr.base.plugin.xdm.XdmExportPlugin</code>.</p>
 * 
 *
 */
public class XdmExportContentRequest extends EhrRequestBase {
	
	private static final long serialVersionUID = 4211844182266650103L;
	
	private EhrPatientClientDto patient = null;
	
	private List<FolderClientDto> folders = null;
	
	private List<DocumentClientDto> documents = null;
	
	public XdmExportContentRequest(){
	}
	
	public XdmExportContentRequest(EhrPatientClientDto patient, List<FolderClientDto> folders, List<DocumentClientDto> documents){
		this.setPatient(patient);
		this.setFolders(folders);
		this.setDocuments(documents);
	}
	
	public void setPatient(EhrPatientClientDto patient){
		this.patient = patient;
	}
	
	public EhrPatientClientDto getPatient(){
		return this.patient;
	}
	
	public void setFolders(List<FolderClientDto> folders){
		this.folders = folders;
	}
	
	public List<FolderClientDto> getFolders(){
		return this.folders;
	}
	
	public void setDocuments(List<DocumentClientDto> documents){
		this.documents = documents;
	}
	
	public List<DocumentClientDto> getDocuments(){
		return this.documents;
	}
	
	@Override
	public String toString(){
		// Dereferences the patient and both lists without null checks, so all three must be set
		// before this is called or a NullPointerException follows; the lists are reported only by
		// size, e.g. two folders and five documents give "Folders: 2" and "Documents: 5" on their
		// own lines.
		StringBuffer sb = toStringBaseRequest(this.getClass());
		sb.append(this.patient.toString());
		sb.append("\nFolders: " + this.folders.size());
		sb.append("\nDocuments: " + this.documents.size());
		return sb.toString();
	}
}

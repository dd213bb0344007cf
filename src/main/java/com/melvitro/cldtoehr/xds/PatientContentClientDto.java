/*
 * Groups the documents found for one patient id. The list is never null: it starts empty, and
 * setDocuments swaps a null argument for a new empty list, which keeps the size() call in toString
 * from failing.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;

import java.util.ArrayList;

/**
 * The documents found for one patient id.
 */
public class PatientContentClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	private EhrPIDClientDto objPid;
	private ArrayList<DocumentClientDto> objDocuments = new ArrayList<DocumentClientDto>();

	public EhrPIDClientDto getPid() { return objPid; }
	public void setPid(EhrPIDClientDto objPid) { this.objPid = objPid; }
	public ArrayList<DocumentClientDto> getDocuments() { return objDocuments; }
	public void setDocuments(ArrayList<DocumentClientDto> objDocuments) { this.objDocuments = objDocuments != null ? objDocuments : new ArrayList<DocumentClientDto>(); }

	@Override
	public String toString()
	{
		// Prints only the document count, not the documents; the pid shows through its own
		// toString, or as "null" when unset.
		return "PatientContent pid=" + objPid + ", documents=" + objDocuments.size();
	}
}

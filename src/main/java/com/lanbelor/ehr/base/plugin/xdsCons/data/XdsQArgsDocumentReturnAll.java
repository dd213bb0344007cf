/*
 * Extends the document query criteria with a folder code list and appends that list to the
 * parent's detail text.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

public class XdsQArgsDocumentReturnAll extends XdsQArgsDocument
{
	private static final long serialVersionUID = 6362941628067117793L;
	private ArrayList<IHEClassificationClientDto> folderCodeList = null;
	
	//---------------------------------------------------------------

	public ArrayList<IHEClassificationClientDto> getFolderCodeList() {
		return folderCodeList;
	}
	public void setFolderCodeList(
			ArrayList<IHEClassificationClientDto> folderCodeList) {
		this.folderCodeList = folderCodeList;
	}
	
	//---------------------------------------------------------------

	public String toStringDetail()
	{
		// Starts from the parent's full rendering, so the output holds the XdsQArgsDocument header
		// and fields first, then this class's header and the folder codes.
		StringBuffer sb = new StringBuffer(super.toStringDetail());
		
		sb.append(" *** XdsQArgsDocumentReturnAll ***\n");
		
		// Appended through the list's own toString rather than iheALToStrg, so null prints as
		// "null" and each entry uses its own toString.
		sb.append(" folderCodeList= " + getFolderCodeList() + "\n");
		
		return sb.toString();
	}
}

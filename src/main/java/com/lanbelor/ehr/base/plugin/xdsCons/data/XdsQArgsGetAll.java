/*
 * Holds the criteria of a query that returns all object kinds at once. These are status arrays for
 * documents, submissions, folders and associations, format and confidentiality code lists, object
 * types and availability. Each setter stores the given reference and each getter hands the same
 * one back, so the caller and this object share the array or list. toStringDetail prints all eight
 * criteria, one per line, in a fixed order.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

public class XdsQArgsGetAll extends XdsQArgs
{
	private static final long serialVersionUID = 609154783654259898L;

	/**
	 * All criteria start null, so a null array or list means its setter was never called.
	 */
	private String[] _documentStatus = null;
	private ArrayList<IHEClassificationClientDto> _formatCodes = null;
	private ArrayList<IHEClassificationClientDto> _confidentialityCodes = null;
	private String[] _submissionStatus = null;
	private String[] _folderStatus = null;
	private String[] _documentObjectType = null;
	private String[] _availability = null;
	private String[] _assocStatus = null;

	//---------------------------------------------------------------
	
	public String[] getSubmissionStatus()
	{
		return _submissionStatus;
	}
	public void setSubmissionStatus(String[] submissionStatus)
	{
		_submissionStatus = submissionStatus;
	}

	//-----

	public String[] getFolderStatus()
	{
		return _folderStatus;
	}
	public void setFolderStatus(String[] folderStatus)
	{
		_folderStatus = folderStatus;
	}

	//-----

	public String[] getDocumentStatus()
	{
		return _documentStatus;
	}
	public void setDocumentStatus(String[] documentStatus)
	{
		_documentStatus = documentStatus;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getFormatCodes() {
		return _formatCodes;
	}
	public void setFormatCodes(ArrayList<IHEClassificationClientDto> formatCodes)
	{
		_formatCodes = formatCodes;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getConfidentialityCodes()
	{
		return _confidentialityCodes;
	}
	public void setConfidentialityCodes(
			ArrayList<IHEClassificationClientDto> confidentialityCodes)
	{
		_confidentialityCodes = confidentialityCodes;
	}

	//-----

	public void setDocumentObjectType(String[] objectType)
	{
		_documentObjectType = objectType;
	}
	public String[] getDocumentObjectType()
	{
		return _documentObjectType;
	}

	//-----

	@Override
	public void setAvailability(String[] availability) {
		_availability = availability;		
	}
	@Override
	public String[] getAvailability() {
		return _availability;
	}

  //-----

  public void setAssocStatus(String[] assocStatus) {
    _assocStatus = assocStatus;
  }
  public String[] getAssocStatus() {
    return _assocStatus;
  }
	
	//---------------------------------------------------------------
	
	public String toStringDetail()
	{
		// Arrays go through the inherited strgArrayToStrg and code lists through the inherited
		// iheALToStrg. The home community ID is not included in this output.
		StringBuffer sb = new StringBuffer();
		sb.append(" *** XdsQArgsGetAll ***\n");

		sb.append(" documentStatus= " + strgArrayToStrg(_documentStatus) + "\n");
		sb.append(" submissionStatus= " + strgArrayToStrg(_submissionStatus) + "\n");
		sb.append(" folderStatus= " + strgArrayToStrg(_folderStatus) + "\n");
		sb.append(" formatCodes= " + iheALToStrg(_formatCodes) + "\n");
		sb.append(" confidentialityCodes= " + iheALToStrg(_confidentialityCodes) + "\n");
		sb.append(" documentObjectType= " + strgArrayToStrg(_documentObjectType) + "\n");
		sb.append(" availability= " + strgArrayToStrg(_availability) + "\n");
    sb.append(" assocStatus= " + strgArrayToStrg(_assocStatus) + "\n");
		
		return sb.toString();
	}
}

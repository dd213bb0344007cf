/*
 * Holds the criteria of a DICOM imaging query as a mutable bean: callers fill any subset through
 * the setters, and toStringDetail renders them all as text. Every field starts null. The setters
 * keep the caller's arrays and lists by reference rather than copying them, so changes the caller
 * makes later show through the getters and in the detail text. Nothing here checks that fields are
 * set or agree with each other; that is left to whatever code reads the getters.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;

public class XdsQArgsDicom extends XdsQArgs
{
	private static final long serialVersionUID = 7738391653181484335L;

	private String[] _documentStatus = null;
	/**
	 * Event code filters, held as the caller's own list; null means the setter was never called,
	 * and that null is passed to iheALToStrg unchanged.
	 */
	private ArrayList<IHEClassificationClientDto> _eventCodes = null;

	// imaging document set metadata
	private String accessionNumber = null;
	private String referringPhysician = null;
	private String studyInstanceUID = null;
	private String studyId = null;

	private String[] _documentObjectType = null;
	private String[] _availability = null;

	//---------------------------------------------------------------
	
	public ArrayList<IHEClassificationClientDto> getEventCodes()
	{
		return _eventCodes;
	}
	public void setEventCodes(ArrayList<IHEClassificationClientDto> eventCodes)
	{
		_eventCodes = eventCodes;
	}
	
	//-----

	public String getAccessionNumber()
	{
		return accessionNumber;
	}
	public void setAccessionNumber(String accessionNumber)
	{
		this.accessionNumber = accessionNumber;
	}
	
	//-----

	public String getReferringPhysician()
	{
		return referringPhysician;
	}
	public void setReferringPhysician(String referringPhysician)
	{
		this.referringPhysician = referringPhysician;
	}
	
	//-----

	public String getStudyInstanceUID()
	{
		return studyInstanceUID;
	}
	public void setStudyInstanceUID(String studyInstanceUID)
	{
		this.studyInstanceUID = studyInstanceUID;
	}
	
	//-----

	public String getStudyId()
	{
		return studyId;
	}
	public void setStudyId(String studyId)
	{
		this.studyId = studyId;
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
	public void setAvailability(String[] availability)
	{
		// Neither this setter nor getAvailability calls the superclass, so for this class
		// availability is read and written only through _availability.
		_availability = availability;		
	}
	@Override
	public String[] getAvailability() {
		return _availability;
	}
	
	//---------------------------------------------------------------
	
	public String toStringDetail()
	{
		// Fields are appended in a fixed order, one per line, each with a leading space and its
		// name. Arrays and code lists go through the inherited formatters, while plain strings are
		// concatenated directly, so an unset one prints as "null"; for example, accessionNumber
		// "A1" yields " accessionNumber= A1\n".
		StringBuffer sb = new StringBuffer();
		sb.append(" *** XdsQArgsDicom ***\n");

		sb.append(" documentStatus= " + strgArrayToStrg(_documentStatus) + "\n");
		sb.append(" eventCodes= " + iheALToStrg(_eventCodes) + "\n");
		
		sb.append(" accessionNumber= " + accessionNumber + "\n");
		sb.append(" referringPhysician= " + referringPhysician + "\n");
		sb.append(" studyInstanceUID= " + studyInstanceUID + "\n");
		sb.append(" studyId= " + studyId + "\n");
		
		sb.append(" documentObjectType= " + strgArrayToStrg(_documentObjectType) + "\n");
		
		sb.append(" availability= " + strgArrayToStrg(_availability) + "\n");
		
		return sb.toString();
	}

}

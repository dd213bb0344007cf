/*
 * Immutable value read by XdsStoredQuery.retrieveImagingDocumentSet to build a RAD-69 request. The
 * study and series become nested request elements, the retrieve location and SOP instance become
 * one document request, and the transfer syntaxes become a separate list.
 */
package com.lanbelor.xds.metadata;

/**
 * The DICOM objects asked for in an imaging retrieve (RAD-69): where they are retrieved from
 * (retrieve location UID), the study, series and instance, the transfer syntaxes accepted and the
 * community.
 */
public class DicomSet
{
	private final String	_retrieveLocationUID;
	private final String	_studyInstanceUID;
	private final String	_seriesInstanceUID;
	private final String	_sopInstanceUID;
	/**
	 * The caller's array is stored without a copy, so later changes to it show through. A null
	 * array means no TransferSyntaxUID elements are written.
	 */
	private final String[]	_transferSyntaxUIDs;
	/**
	 * When this is null or empty, the document request carries no HomeCommunityId.
	 */
	private final String	_homeCommunityID;

	//---
	public DicomSet(String retrieveLocationUID, String studyInstanceUID, String seriesInstanceUID, String sopInstanceUID, String[] transferSyntaxUIDs,
	        String homeCommunityID)
	{
		_retrieveLocationUID = retrieveLocationUID;
		_studyInstanceUID = studyInstanceUID;
		_seriesInstanceUID = seriesInstanceUID;
		_sopInstanceUID = sopInstanceUID;
		_transferSyntaxUIDs = transferSyntaxUIDs;
		_homeCommunityID = homeCommunityID;
	}

	//---
	public String getRetrieveLocationUID()
	{
		return _retrieveLocationUID;
	}

	public String getStudyInstanceUID()
	{
		return _studyInstanceUID;
	}

	public String getSeriesInstanceUID()
	{
		return _seriesInstanceUID;
	}

	public String getSopInstanceUID()
	{
		return _sopInstanceUID;
	}

	public String[] getTransferSyntaxUIDs()
	{
		return _transferSyntaxUIDs;
	}

	public String getHomeCommunityID()
	{
		return _homeCommunityID;
	}
}

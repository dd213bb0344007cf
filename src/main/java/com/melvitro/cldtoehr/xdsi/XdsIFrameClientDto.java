/*
 * Describes one image frame to fetch through XDS-I or WADO. It holds the request parameter; the
 * study, series and instance UIDs; where to retrieve them from; the patient and home community;
 * and the displayed size in rows and columns. All members are plain fields with getters and
 * setters, and nothing checks that the values fit together.
 */
package com.melvitro.cldtoehr.xdsi;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * One image frame to fetch through XDS-I / WADO: where it is and how large it is shown.
 */
public class XdsIFrameClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept as given and not built from the UID fields, so a caller that changes a UID has to keep
	 * this parameter in step itself.
	 */
	private String strWadoParameter;
	/**
	 * Rows and columns are 0 until set, and no check keeps them positive.
	 */
	private int intRows;
	private int intColumns;
	/**
	 * False unless set.
	 */
	private boolean bolFullSeriesScan;
	private String strRetrieveAET;
	private String strRetrieveLocationUID;
	private String strStudyUID;
	private String strSeriesUID;
	private String strInstanceUID;
	private String strPatientID;
	private String strHomeCommunityID;

	public String getWadoParameter() { return strWadoParameter; }
	public void setWadoParameter(String strWadoParameter) { this.strWadoParameter = strWadoParameter; }
	public int getRows() { return intRows; }
	public void setRows(int intRows) { this.intRows = intRows; }
	public int getColumns() { return intColumns; }
	public void setColumns(int intColumns) { this.intColumns = intColumns; }
	public boolean isFullSeriesScan() { return bolFullSeriesScan; }
	public void setFullSeriesScan(boolean bolFullSeriesScan) { this.bolFullSeriesScan = bolFullSeriesScan; }
	public String getRetrieveAET() { return strRetrieveAET; }
	public void setRetrieveAET(String strRetrieveAET) { this.strRetrieveAET = strRetrieveAET; }
	public String getRetrieveLocationUID() { return strRetrieveLocationUID; }
	public void setRetrieveLocationUID(String strRetrieveLocationUID) { this.strRetrieveLocationUID = strRetrieveLocationUID; }
	public String getStudyUID() { return strStudyUID; }
	public void setStudyUID(String strStudyUID) { this.strStudyUID = strStudyUID; }
	public String getSeriesUID() { return strSeriesUID; }
	public void setSeriesUID(String strSeriesUID) { this.strSeriesUID = strSeriesUID; }
	public String getInstanceUID() { return strInstanceUID; }
	public void setInstanceUID(String strInstanceUID) { this.strInstanceUID = strInstanceUID; }
	public String getPatientID() { return strPatientID; }
	public void setPatientID(String strPatientID) { this.strPatientID = strPatientID; }
	public String getHomeCommunityID() { return strHomeCommunityID; }
	public void setHomeCommunityID(String strHomeCommunityID) { this.strHomeCommunityID = strHomeCommunityID; }

	@Override
	public String toString()
	{
		return "XdsIFrame study=" + strStudyUID + ", series=" + strSeriesUID + ", instance=" + strInstanceUID + ", rows=" + intRows + ", columns=" + intColumns;
	}
}

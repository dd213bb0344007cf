/*
 * Holds folder-query criteria: a coded-value list, folder and association status arrays, a
 * last-update time window and a flag for the efa attributes. Setters keep the passed references.
 * All values start null, or false for the flag, and toStringDetail writes each one on its own
 * line.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Date;

public class XdsQArgsFolder extends XdsQArgs
{
	private static final long serialVersionUID = 7928793226147222823L;

	private ArrayList<IHEClassificationClientDto> _codeList = null;
	private String[] _folderStatus = null;
	/**
	 * Lower and upper ends of the last-update window. Either may stay null, and they are stored
	 * independently.
	 */
	private Date _lastUpdateTimeFrom = null;
	private Date _lastUpdateTimeTo = null;
	private String[] _assocStatus = null;
	// Indicates that queries "efa" attributes within the StoredQuery
	// when the value is "true"
	private boolean isEFA = false;

	//---------------------------------------------------------------
	
	public ArrayList<IHEClassificationClientDto> getCodeList()
	{
		return _codeList ;
	}
	public void setCodeList(ArrayList<IHEClassificationClientDto> codeList)
	{
		_codeList = codeList;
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

	public Date getLastUpdateTimeFrom()
	{
		return _lastUpdateTimeFrom ;
	}
	public void setLastUpdateTimeFrom(Date lastUpdateTimeFrom)
	{
		_lastUpdateTimeFrom = lastUpdateTimeFrom;
	}

	//-----

	public Date getLastUpdateTimeTo()
	{
		return _lastUpdateTimeTo ;
	}
	public void setLastUpdateTimeTo(Date lastUpdateTimeTo)
	{
		_lastUpdateTimeTo = lastUpdateTimeTo;
	}

	//-----

	public void setAssocStatus(String[] assocStatus)
	{
		_assocStatus = assocStatus;		
	}
	public String[] getAssocStatus() {
		return _assocStatus;
	}

	//-----

	public void setIsEfa(boolean isEFA)
	{
		this.isEFA = isEFA;
	}
	public boolean isEFA()
	{
		return isEFA;
	}

	//---------------------------------------------------------------
	
	public String toStringDetail()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" *** XdsQArgsFolder ***\n");

		sb.append(" folderStatus= " + strgArrayToStrg(_folderStatus) + "\n");
		sb.append(" lastUpdateTimeFrom= " + _lastUpdateTimeFrom + "\n");
		sb.append(" lastUpdateTimeTo= " + _lastUpdateTimeTo + "\n");
		sb.append(" codeList= " + iheALToStrg(_codeList) + "\n");
		sb.append(" assocStatus= " + strgArrayToStrg(_assocStatus) + "\n");
		sb.append(" isEFA= " + isEFA() + "\n");

		return sb.toString();
	}
}

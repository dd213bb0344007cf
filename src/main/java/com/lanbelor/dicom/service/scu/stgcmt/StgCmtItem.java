/*
 * Holds one instance's SOP instance and class UIDs, an optional file and a commitment outcome. The
 * outcome starts unset, setFailed marks it failed and setSuccess marks it successful. isFailed,
 * isSuccess, getStateAsString and toString all read that single int, so a new item counts as
 * neither failed nor successful.
 */
package com.lanbelor.dicom.service.scu.stgcmt;

import java.io.File;
import java.io.Serializable;

import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;

public class StgCmtItem implements Serializable {

	private static final long serialVersionUID = -7080133310865051986L;
	private String sopuid;
	private String sopclass;
	/**
	 * Only setFailed and setSuccess change it, and the last one called wins. setSuccess leaves any
	 * earlier failure reason in place.
	 */
	private int stat = -1; //-1 none, 1 failed , 2success	
	private String failureReason;
	private File f;
	
	
	/**
	 * Reads both UIDs from the dataset; the file stays null, so toString prints no path.
	 */
	public StgCmtItem(Dataset ds)
	{
		sopuid = ds.getString(Tags.SOPInstanceUID); // SOP Instance UID
		sopclass = ds.getString(Tags.SOPClassUID); // SOP Class UID
	}
	
	
	public StgCmtItem(String sopuid, String sopclass)
	{
		this.sopuid = sopuid;
		this.sopclass = sopclass;
	}

	public StgCmtItem(String sopuid, String sopclass, File f)
	{
		this.sopuid = sopuid;
		this.sopclass = sopclass;
		this.f = f;
	}
	
	public void setFailed(String FailureReason)
	{
		stat = 1;
		failureReason = FailureReason;
	}
	
		
	@Override
	public String toString()
	{
		String file = "";
		if (f != null) file = f.getAbsolutePath() + "\n";
		// The reason is appended for every state except success, so an item that was never marked
		// prints its reason as null unless one was set.
		return file + "sopuid = " + sopuid + ", sopclass = " + sopclass + ", state = " + getStateAsString() + " " + (isSuccess() ? "" : ", reason = " + getFailureReason()) + "\n";
	}
	
	
	public void setSuccess()
	{
		stat = 2;
	}
	
	
	public String getStateAsString()
	{
		if (stat == 2) return "success";
		else if (stat == 1) return "failed";
		return "not init";
	}
	
	public boolean isFailed()
	{
		return (stat == 1); 
	}
	
	public boolean isSuccess()
	{
		return (stat == 2); 
	}

	public String getSopclass() {
		return sopclass;
	}

	public void setSopclass(String sopclass) {
		this.sopclass = sopclass;
	}

	public String getSopuid() {
		return sopuid;
	}

	public void setSopuid(String sopuid) {
		this.sopuid = sopuid;
	}

	public String getFailureReason() {
		return failureReason;
	}

	public void setFailureReason(String failureReason) {
		this.failureReason = failureReason;
	}


	public File getF() {
		return f;
	}
}

/*
 * Extends a patient request with start and end date strings, both null until set. No parsing or
 * range checking happens here. The plugin sends instances to the double-management executor.
 */
package com.lanbelor.ehr.base.plugin.pdqCons.data;

import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;

public class DblMngQuery extends EhrPatientRq
{
	/**
	 * A fixed value keeps the serialized form of this class compatible as long as the number stays
	 * unchanged.
	 */
	private static final long serialVersionUID = -8963262875979312025L;
	private String dblMngStartDate = null;
	private String dblMngEndDate = null;
	
	//----------------------------------------------------------------------------

	public String getDblMngStartDate() {
		return dblMngStartDate;
	}

	//----------------------------------------------------------------------------

	public void setDblMngStartDate(String dblMngStartDate) {
		this.dblMngStartDate = dblMngStartDate;
	}

	//----------------------------------------------------------------------------

	public String getDblMngEndDate() {
		return dblMngEndDate;
	}

	//----------------------------------------------------------------------------

	public void setDblMngEndDate(String dblMngEndDate) {
		this.dblMngEndDate = dblMngEndDate;
	}
	


}

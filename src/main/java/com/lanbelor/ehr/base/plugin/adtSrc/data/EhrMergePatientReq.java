/*
 * Request to merge two patients, carrying the surviving patient, the donor patient and an optional
 * reason code. The filling constructor sets only the two patients, leaving the reason code null
 * until setReasonCode is called.
 */
package com.lanbelor.ehr.base.plugin.adtSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

/**
 * @brief	EHR ADT Merge Patient Request
 *			
*/
public class EhrMergePatientReq extends EhrRequestBase
{
	private static final long serialVersionUID = -6715318551737666001L;
	/**
	 * Both patients stay null after the no-argument constructor, and the setters store the given
	 * references without copying.
	 */
	private EhrPatientClientDto _survivorPat = null;
	private EhrPatientClientDto _donorPat = null;
    private String _reasonCode = null;

	/* --------------------------------------- constructors --------------------------------------- */ 

	/** 
	 * Constructor 
	 */
	public EhrMergePatientReq()
	{
	}
	
	/** 
	 * Filling Constructor 
	 */
	public EhrMergePatientReq(EhrPatientClientDto survivorPat, EhrPatientClientDto donorPat)
	{
		_survivorPat = survivorPat;
        _donorPat = donorPat;
	}

	@Override
	public String toString()
	{
        StringBuffer sb = this.toStringBaseRequest(this.getClass());
        sb.append("Survivor Patient: \n" + this._survivorPat + "\n");
        sb.append("Donor Patient: \n" + this._donorPat + "\n");
        sb.append("\n");                                                                  // end
        sb.append("\n");                                                                  // end
		return sb.toString();
	}

	public EhrPatientClientDto getSurvivorPat() { return _survivorPat; }
	public void setSurvivorPat(EhrPatientClientDto survivorPat) { _survivorPat = survivorPat; }

    public void setDonorPat(EhrPatientClientDto donorPat) { _donorPat = donorPat; }
    public EhrPatientClientDto getDonorPat() { return _donorPat; }

    public String getReasonCode() { return _reasonCode; }

    public void setReasonCode(String reasonCode) { this._reasonCode = reasonCode; }
}

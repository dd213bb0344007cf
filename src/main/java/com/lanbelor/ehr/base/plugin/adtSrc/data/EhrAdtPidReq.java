/*
 * Request naming the patient identifier domains for which new identifiers are wanted, as passed to
 * createPIDs. The domain array is held as given and may be null.
 */
package com.lanbelor.ehr.base.plugin.adtSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

/**
 * @brief	EHR ADT PID request
 *			
 */
public class EhrAdtPidReq extends EhrRequestBase
{
	private static final long serialVersionUID = 902831380260555125L;
	private String[] _pidReqDoms = null;

	/* --------------------------------------- constructors --------------------------------------- */ 

	/** 
	 * Constructor 
	 */
	public EhrAdtPidReq()
	{ }

	public EhrAdtPidReq(String[] pidReqDoms)
	{
	    this._pidReqDoms = pidReqDoms;
	}

	@Override
	public String toString()
	{
        StringBuffer sb = this.toStringBaseRequest(this.getClass());
        sb.append("RequestedDomains:\n");
        // A null array prints only the header; otherwise each entry is indexed, so domains A and B
        // print as [0]: A and [1]: B.
        if (this._pidReqDoms != null)
        {
            for (int i=0; i < this._pidReqDoms.length; i++)
            {
                sb.append("["+i+"]: "+this._pidReqDoms[i] + "\n");
            }
        }
        sb.append("\n");                                                                  // end
        sb.append("\n");                                                                  // end
		return sb.toString();
	}

    /**
     * The array is shared, not copied, in both directions.
     */
    public void setPidReqDoms(String[] pidReqDoms)	{	_pidReqDoms = pidReqDoms; }
    public String[] getPidReqDoms() {	return _pidReqDoms; }

}

/*
 * Carries the provider ADT configuration back to a caller: the add/remove and keep domain maps,
 * the required demographics field map, the local working domain, the HL7 version string and a
 * regional identifier. It builds on the shared response base for its base fields, and toString
 * appends the payload lines to the base text.
 */
package com.lanbelor.ehr.base.plugin.adtSrc.data;

import com.lanbelor.ehr.base.common.codemap.EhrCodeItem;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.cldto.base.shared.DTOFieldDef;

import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * @brief	EHR ADT Info Response
 *			
*/
public class EhrAdtInfoRsp extends EhrResponseBase
{
	/**
	 * Fixed serialization identifier; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = -3226126062872273902L;

    private LinkedHashMap<String, EhrCodeItem> mapAddRemDoms = new LinkedHashMap<>();
    private LinkedHashMap<String, EhrCodeItem> mapKeepDoms   = new LinkedHashMap<>();
    /**
     * Declared as HashMap but created as LinkedHashMap, so the default map iterates in insertion
     * order; the setter may replace it with any HashMap.
     */
    private HashMap<Integer,DTOFieldDef> mapReqDemographics  = new LinkedHashMap<>();
	/**
	 * When unset, locWorkDom and regionalID appear as null in the toString output.
	 */
	private EhrCodeItem locWorkDom = null;
	private String hl7Version = null;
	private EhrCodeItem regionalID = null;

	/*-------------------------------- CONSTRUCTORS ----------------------------------------*/

	/** 
	 * Constructor 
	 */
	public EhrAdtInfoRsp()
	{
	}
	
	/** 
	 * Constructor
 	 *
	 * @param rspInfo - Transaction Timer to be completed
	 */
	public EhrAdtInfoRsp(TransactionTimer rspInfo)
	{
		super(rspInfo);
	}

	@Override
	public String toString()
	{
		StringBuffer sb = this.toStringBaseResponse(this.getClass());                      
        sb.append("mapAddRemDoms     : " + this.mapAddRemDoms + "\n");
        sb.append("mapKeepDoms       : " + this.mapKeepDoms + "\n");
        sb.append("mapReqDemographics: " + this.mapReqDemographics+ "\n");
        sb.append("locWorkDom        : " + this.locWorkDom + "\n");
		sb.append("regionalId        : " + this.regionalID + "\n");
		sb.append("\n");                                                                  // end
		return sb.toString();
	}

		
	/************************************************************
	 * Setters / Getters for payload data
	 ***********************************************************/
	public void setMapAddRemDoms(LinkedHashMap<String,EhrCodeItem> mapAddRemDoms)
	{
		// Stores the caller's map itself, not a copy, so later changes by the caller show up in
		// this response. The same holds for every setter in this class.
		this.mapAddRemDoms = mapAddRemDoms;
	}

	/**
	 * Returns the live LinkedHashMap under a HashMap type, so callers can modify the response's
	 * contents directly.
	 */
	public HashMap<String,EhrCodeItem> getMapAddRemDoms()
	{
		return this.mapAddRemDoms;
	}

	public void setLocWorkDom(EhrCodeItem locWorkDom)
	{
		this.locWorkDom = locWorkDom;
	}

	public EhrCodeItem getLocWorkDom()
	{
		return this.locWorkDom;
	}

	public void setMapKeepDoms(LinkedHashMap<String,EhrCodeItem> mapKeepDoms)
	{
		this.mapKeepDoms = mapKeepDoms;
	}

	public HashMap<String,EhrCodeItem> getMapKeepDoms()
	{
		return this.mapKeepDoms;
	}

	public void setMapReqDemographics(HashMap<Integer,DTOFieldDef> mapReqDemographics)
	{
		this.mapReqDemographics= mapReqDemographics;
	}

	public HashMap<Integer,DTOFieldDef> getMapReqDemographics()
	{
		return this.mapReqDemographics;
	}

	public String getHl7Version() { return hl7Version; }

	public void setHl7Version(String hl7Version) { this.hl7Version = hl7Version; }

	public EhrCodeItem getRegionalID() {	return regionalID; }

	public void setRegionalID(EhrCodeItem regionalID) {	this.regionalID = regionalID; }
}

/*
 * Describes one consent policy. BPPCDocument creates it from a serviceEvent code and then sets the
 * code system and validity dates through setters. The id and description are fixed at
 * construction.
 */
package com.lanbelor.cda.bppc.data;

import java.io.Serializable;
import java.util.Date;

/**
 * A BPPC consent policy: its policy set id, description and code system.
 */
public class BPPCPolicy implements Serializable
{
	private String strPolicySetId;
	private String strDescription;
	private String strCodeSystem;
	private String strCodeSystemName;
	/**
	 * Null means the period is open at the start; BPPCDocument leaves it null when effectiveTime
	 * has no low value.
	 */
	private Date objEffectiveDateFrom;
	/**
	 * Null means the period is open at the end, as when effectiveTime has no high value.
	 */
	private Date objEffectiveDateTo;

	public BPPCPolicy(String strPolicySetId, String strDescription)
	{
		this.strPolicySetId = strPolicySetId;
		this.strDescription = strDescription;
	}

	public BPPCPolicy(String strPolicySetId, String strDescription, String strCodeSystem, String strCodeSystemName)
	{
		// Delegates so the id and description are set in one place.
		this(strPolicySetId, strDescription);
		this.strCodeSystem = strCodeSystem;
		this.strCodeSystemName = strCodeSystemName;
	}

	public String getPolicySetId() { return strPolicySetId; }
	public String getDescription() { return strDescription; }
	public String getCodeSystem() { return strCodeSystem; }
	public void setCodeSystem(String strCodeSystem) { this.strCodeSystem = strCodeSystem; }
	public String getCodeSystemName() { return strCodeSystemName; }
	public void setCodeSystemName(String strCodeSystemName) { this.strCodeSystemName = strCodeSystemName; }
	public Date getEffectiveDateFrom() { return objEffectiveDateFrom; }
	public void setEffectiveDateFrom(Date objEffectiveDateFrom) { this.objEffectiveDateFrom = objEffectiveDateFrom; }
	public Date getEffectiveDateTo() { return objEffectiveDateTo; }
	public void setEffectiveDateTo(Date objEffectiveDateTo) { this.objEffectiveDateTo = objEffectiveDateTo; }
}

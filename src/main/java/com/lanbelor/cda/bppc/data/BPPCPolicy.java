package com.lanbelor.cda.bppc.data;

/**
 * A BPPC consent policy: its policy set id, description and code system.
 */
public class BPPCPolicy
{
	private String strPolicySetId;
	private String strDescription;
	private String strCodeSystem;
	private String strCodeSystemName;

	public BPPCPolicy(String strPolicySetId, String strDescription)
	{
		this.strPolicySetId = strPolicySetId;
		this.strDescription = strDescription;
	}

	public String getPolicySetId() { return strPolicySetId; }
	public String getDescription() { return strDescription; }
	public String getCodeSystem() { return strCodeSystem; }
	public void setCodeSystem(String strCodeSystem) { this.strCodeSystem = strCodeSystem; }
	public String getCodeSystemName() { return strCodeSystemName; }
	public void setCodeSystemName(String strCodeSystemName) { this.strCodeSystemName = strCodeSystemName; }
}

/*
 * Holds one patient id with its domain, id type and eight role flags, which EhrPatientClientDto
 * scans to choose ids for submission. The setFlag methods can only turn a flag on, while the
 * setX(boolean) setters can also clear it. toString renders the id, the domain and the type in one
 * caret-separated string.
 */
package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;


/**
 * A patient id in a domain, with flags for the roles it plays: local primary id (PI), local XDS
 * id, primary, health card (HC), XDS, registration (REG) and remote ids.
 */
public class EhrPIDClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * May be null, in which case toString prints "null" in the domain part.
	 */
	private EhrDomainClientDto objDomain;
	private String strPatientID;
	private String strPatientIDType;
	private boolean bolLocalPI;
	private boolean bolLocalXDS;
	private boolean bolPI;
	private boolean bolHC;
	private boolean bolXDS;
	private boolean bolREG;
	private boolean bolRemotePIPID;
	private boolean bolRemoteXdsPID;

	public EhrPIDClientDto()
	{
	}

	public EhrDomainClientDto getDomain() { return objDomain; }
	public void setDomain(EhrDomainClientDto objDomain) { this.objDomain = objDomain; }
	public String getPatientID() { return strPatientID; }
	public void setPatientID(String strPatientID) { this.strPatientID = strPatientID; }
	public String getPatientIDType() { return strPatientIDType; }
	public void setPatientIDType(String strPatientIDType) { this.strPatientIDType = strPatientIDType; }

	/**
	 * These only ever set a flag to true and have no clearing counterpart; resetting one needs the
	 * setX(boolean) setters below.
	 */
	public void setFlagLocalPI() { bolLocalPI = true; }
	public void setFlagLocalXDS() { bolLocalXDS = true; }
	public void setFlagPI() { bolPI = true; }
	public void setFlagHC() { bolHC = true; }
	public void setFlagXDS() { bolXDS = true; }
	public void setFlagREG() { bolREG = true; }
	public void setFlagRemotePIPID() { bolRemotePIPID = true; }
	public void setFlagRemoteXdsPID() { bolRemoteXdsPID = true; }

	/**
	 * A new object has every flag false, since boolean fields default to false.
	 */
	public boolean isLocalPI() { return bolLocalPI; }
	public boolean isLocalXDS() { return bolLocalXDS; }
	public boolean isPI() { return bolPI; }
	public boolean isHC() { return bolHC; }
	public boolean isXDS() { return bolXDS; }
	public boolean isREG() { return bolREG; }
	public boolean isRemotePIPID() { return bolRemotePIPID; }
	public boolean isRemoteXdsPID() { return bolRemoteXdsPID; }

	// the flags' setters by value, through which they travel over the web service
	public void setLocalPI(boolean bolLocalPI) { this.bolLocalPI = bolLocalPI; }
	public void setLocalXDS(boolean bolLocalXDS) { this.bolLocalXDS = bolLocalXDS; }
	public void setPI(boolean bolPI) { this.bolPI = bolPI; }
	public void setHC(boolean bolHC) { this.bolHC = bolHC; }
	public void setXDS(boolean bolXDS) { this.bolXDS = bolXDS; }
	public void setREG(boolean bolREG) { this.bolREG = bolREG; }
	public void setRemotePIPID(boolean bolRemotePIPID) { this.bolRemotePIPID = bolRemotePIPID; }
	public void setRemoteXdsPID(boolean bolRemoteXdsPID) { this.bolRemoteXdsPID = bolRemoteXdsPID; }

	@Override
	public String toString()
	{
		// Id "123", domain "ns&uid&type" and type "T" give "123^^^ns&uid&type^T"; the three carets
		// are literal separators.
		return strPatientID + "^^^" + objDomain + "^" + strPatientIDType;
	}
}

/*
 * Holds a patient's demographic strings together with a list of EhrPIDClientDto ids, and picks
 * from that list the ids to submit by scanning their role flags in list order. The list is never
 * null through the shown code: it starts empty and setPid swaps null for a new empty list. Each
 * selection returns the first match, so the order in which ids were added decides which of several
 * equally flagged ids wins. The remaining fields are plain holders and are not checked.
 */
package com.melvitro.cldtoehr.pat;

import com.melvitro.cldto.base.ClientDtoBase;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;

/**
 * A patient: the ids in the domains, names, contact data, demographic codes and address.
 */
public class EhrPatientClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Kept non-null so the scans below can iterate without a null check; a null entry in it would
	 * still throw NullPointerException in those scans.
	 */
	private ArrayList<EhrPIDClientDto> objPidList = new ArrayList<EhrPIDClientDto>();
	private String strFamilyName;
	private String strGivenName;
	private String strMiddleName;
	private String strNameSuffix;
	private String strNamePrefix;
	private String strDegree;
	private String strHomePhone;
	private String strBusinessPhone;
	private String strEmailHome;
	private String strEmailBusiness;
	private String strSex;
	private String strBirthdate;
	private String strMaritalStatus;
	private String strReligion;
	private String strRace;
	private String strStreetAddress;
	private String strZip;
	private String strCity;
	private String strState;
	private String strCountry;
	private String strHomeCommunityId;
	private boolean bolPatRemote;
	private PatientContentClientDto objPatientContent;

	public EhrPatientClientDto()
	{
	}

	/**
	 * Returns the list itself, so changes made by the caller are seen by the selection methods.
	 */
	public ArrayList<EhrPIDClientDto> getPid() { return objPidList; }
	public void setPid(ArrayList<EhrPIDClientDto> objPidList) { this.objPidList = objPidList != null ? objPidList : new ArrayList<EhrPIDClientDto>(); }
	/**
	 * Appends without checking for duplicates; a later id with the same flags never wins a
	 * selection over an earlier one.
	 */
	public void addPid(EhrPIDClientDto objPid) { objPidList.add(objPid); }

	/**
	 * The local primary id, or null.
	 */
	public EhrPIDClientDto getLocalPIPID()
	{
		// The first id flagged local primary is returned; any later one with the same flag is
		// ignored.
		for (EhrPIDClientDto objPid : objPidList) if (objPid.isLocalPI()) return objPid;
		return null;
	}

	/**
	 * The primary id to submit: the local one, else a primary or a remote primary id.
	 */
	public EhrPIDClientDto getPIPIDForSubmit()
	{
		// A local primary id beats everything else regardless of position: with [remote primary,
		// local primary] the second entry is returned.
		EhrPIDClientDto objPid = getLocalPIPID();
		if (objPid != null) return objPid;
		// The fallback takes the first id that is either primary or remote primary, whichever of
		// the two it is; a health card or XDS id alone never qualifies.
		for (EhrPIDClientDto objCandidate : objPidList) if (objCandidate.isPI() || objCandidate.isRemotePIPID()) return objCandidate;
		return null;
	}

	/**
	 * The XDS affinity domain id to submit: the local one, else an XDS or a remote XDS id.
	 */
	public EhrPIDClientDto getXDSPIDForSubmit()
	{
		// A local XDS id wins even when an XDS or remote XDS id sits earlier in the list.
		for (EhrPIDClientDto objPid : objPidList) if (objPid.isLocalXDS()) return objPid;
		ArrayList<EhrPIDClientDto> objXdsPids = getXDSPIDs();
		// getXDSPIDs keeps list order and would include local XDS ids, but none exist at this
		// point, so this yields the first XDS or remote XDS id.
		return objXdsPids.isEmpty() ? null : objXdsPids.get(0);
	}

	/**
	 * All XDS affinity domain ids.
	 */
	public ArrayList<EhrPIDClientDto> getXDSPIDs()
	{
		ArrayList<EhrPIDClientDto> objResult = new ArrayList<EhrPIDClientDto>();
		// An id carrying several of these flags is added only once, since each entry is tested
		// once.
		for (EhrPIDClientDto objPid : objPidList) if (objPid.isLocalXDS() || objPid.isXDS() || objPid.isRemoteXdsPID()) objResult.add(objPid);
		return objResult;
	}

	/**
	 * All health card ids.
	 */
	public ArrayList<EhrPIDClientDto> getHCPIDs()
	{
		ArrayList<EhrPIDClientDto> objResult = new ArrayList<EhrPIDClientDto>();
		// Builds a new list on every call; it is empty, not null, when no id has the health card
		// flag.
		for (EhrPIDClientDto objPid : objPidList) if (objPid.isHC()) objResult.add(objPid);
		return objResult;
	}

	public String getFamilyName() { return strFamilyName; }
	public void setFamilyName(String strFamilyName) { this.strFamilyName = strFamilyName; }
	public String getGivenName() { return strGivenName; }
	public void setGivenName(String strGivenName) { this.strGivenName = strGivenName; }
	public String getMiddleName() { return strMiddleName; }
	public void setMiddleName(String strMiddleName) { this.strMiddleName = strMiddleName; }
	public String getNameSuffix() { return strNameSuffix; }
	public void setNameSuffix(String strNameSuffix) { this.strNameSuffix = strNameSuffix; }
	public String getNamePrefix() { return strNamePrefix; }
	public void setNamePrefix(String strNamePrefix) { this.strNamePrefix = strNamePrefix; }
	public String getDegree() { return strDegree; }
	public void setDegree(String strDegree) { this.strDegree = strDegree; }
	public String getHomePhone() { return strHomePhone; }
	public void setHomePhone(String strHomePhone) { this.strHomePhone = strHomePhone; }
	public String getBusinessPhone() { return strBusinessPhone; }
	public void setBusinessPhone(String strBusinessPhone) { this.strBusinessPhone = strBusinessPhone; }
	public String getEmailHome() { return strEmailHome; }
	public void setEmailHome(String strEmailHome) { this.strEmailHome = strEmailHome; }
	public String getEmailBusiness() { return strEmailBusiness; }
	public void setEmailBusiness(String strEmailBusiness) { this.strEmailBusiness = strEmailBusiness; }
	public String getSex() { return strSex; }
	public void setSex(String strSex) { this.strSex = strSex; }
	/** The birth date as HL7 TS (yyyyMMdd). */
	public String getBirthdate() { return strBirthdate; }
	public void setBirthdate(String strBirthdate) { this.strBirthdate = strBirthdate; }
	public String getMaritalStatus() { return strMaritalStatus; }
	public void setMaritalStatus(String strMaritalStatus) { this.strMaritalStatus = strMaritalStatus; }
	public String getReligion() { return strReligion; }
	public void setReligion(String strReligion) { this.strReligion = strReligion; }
	public String getRace() { return strRace; }
	public void setRace(String strRace) { this.strRace = strRace; }
	public String getStreetAddress() { return strStreetAddress; }
	public void setStreetAddress(String strStreetAddress) { this.strStreetAddress = strStreetAddress; }
	public String getZip() { return strZip; }
	public void setZip(String strZip) { this.strZip = strZip; }
	public String getCity() { return strCity; }
	public void setCity(String strCity) { this.strCity = strCity; }
	public String getState() { return strState; }
	public void setState(String strState) { this.strState = strState; }
	public String getCountry() { return strCountry; }
	public void setCountry(String strCountry) { this.strCountry = strCountry; }
	public String getHomeCommunityId() { return strHomeCommunityId; }
	public void setHomeCommunityId(String strHomeCommunityId) { this.strHomeCommunityId = strHomeCommunityId; }
	public boolean isPatRemote() { return bolPatRemote; }
	public void setPatRemote(boolean bolPatRemote) { this.bolPatRemote = bolPatRemote; }
	public PatientContentClientDto getPatientContent() { return objPatientContent; }
	public void setPatientContent(PatientContentClientDto objPatientContent) { this.objPatientContent = objPatientContent; }

	@Override
	public String toString()
	{
		// The id list prints through ArrayList.toString, so each id appears in its own form, e.g.
		// "Patient Family, Given [123^^^ns&uid&type^T]"; unset names print as null.
		return "Patient " + strFamilyName + ", " + strGivenName + " " + objPidList;
	}
}

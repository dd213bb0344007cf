/*
 * Bundles a user object with the CDA participation data of one person. Callers fill it through
 * setters or the two-argument constructor, and writers can skip it when hasValue() is false. All
 * fields except the template id list start null.
 */
package com.lanbelor.cda.base.data;

import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A person taking part in a CDA document (author, participant, performer, guardian, ...): the
 * user data plus the participation codes and times.
 */
public class MedicalPerson
{
	private SpiritUserClientDto objPerson;
	private String strTypeCode;
	private String strClassCode;
	private ConceptDescriptor objFunctionCode;
	private ConceptDescriptor objCode;
	private Date datEffectiveTime;
	private Date datEndTime;
	private String strUniversalId;
	/**
	 * The getter hands out this list itself and there is no setter, so template ids are added to
	 * it directly.
	 */
	private List<Identifier> objTemplateIdList = new ArrayList<Identifier>();
	private AsOrganizationPartOf objOrganizationPart;

	public MedicalPerson()
	{
	}

	/**
	 * Sets only the time and the user; type, class and function codes stay null until set.
	 */
	public MedicalPerson(Date datEffectiveTime, SpiritUserClientDto objPerson)
	{
		this.datEffectiveTime = datEffectiveTime;
		this.objPerson = objPerson;
	}

	public SpiritUserClientDto getPerson() { return objPerson; }
	public void setPerson(SpiritUserClientDto objPerson) { this.objPerson = objPerson; }
	public String getTypeCode() { return strTypeCode; }
	public void setTypeCode(String strTypeCode) { this.strTypeCode = strTypeCode; }
	public String getClassCode() { return strClassCode; }
	public void setClassCode(String strClassCode) { this.strClassCode = strClassCode; }
	public ConceptDescriptor getFunctionCode() { return objFunctionCode; }
	public void setFunctionCode(ConceptDescriptor objFunctionCode) { this.objFunctionCode = objFunctionCode; }
	public ConceptDescriptor getCode() { return objCode; }
	public void setCode(ConceptDescriptor objCode) { this.objCode = objCode; }
	public Date getEffectiveTime() { return datEffectiveTime; }
	public void setEffectiveTime(Date datEffectiveTime) { this.datEffectiveTime = datEffectiveTime; }
	public Date getEndTime() { return datEndTime; }
	public void setEndTime(Date datEndTime) { this.datEndTime = datEndTime; }
	public String getUniversalId() { return strUniversalId; }
	public void setUniversalId(String strUniversalId) { this.strUniversalId = strUniversalId; }
	public List<Identifier> getTemplateIdList() { return objTemplateIdList; }
	public AsOrganizationPartOf getOrganizationPart() { return objOrganizationPart; }
	public void setOrganizationPart(AsOrganizationPartOf objOrganizationPart) { this.objOrganizationPart = objOrganizationPart; }

	/**
	 * True when the person has a user id, a given name or a surname.
	 */
	public boolean hasValue()
	{
		// A null person gives false before any getter is called. Only the first element of each
		// array counts, so a uid array of {"", "x"} does not count as a value.
		return objPerson != null && (first(objPerson.getUid()) || first(objPerson.getGivenName()) || first(objPerson.getSurname()));
	}

	/**
	 * True for an array whose first element is neither null nor empty; a null or zero-length array
	 * gives false.
	 */
	private static boolean first(String[] strArray)
	{
		return strArray != null && strArray.length > 0 && strArray[0] != null && !strArray[0].equals("");
	}

	@Override
	public String toString()
	{
		// Null codes print as "null", and the user object prints through its own toString.
		return "MedicalPerson typeCode=" + strTypeCode + ", classCode=" + strClassCode + ", functionCode=[" + objFunctionCode + "], person=" + objPerson;
	}
}

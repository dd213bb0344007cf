/*
 * Holds the code, id, status and effective time of the organization part a person acts for. Only
 * the code is fixed at construction. The template id list is changed in place through its getter,
 * and hasValue() tells writers whether the part identifies anything.
 */
package com.lanbelor.cda.base.data;

import java.util.ArrayList;
import java.util.List;

/**
 * The part of an organization a person acts for (asOrganizationPartOf), given by its code.
 */
public class AsOrganizationPartOf
{
	private List<Identifier> objTemplateIdList = new ArrayList<Identifier>();
	private Identifier objId;
	private ConceptDescriptor objCode;
	/**
	 * Typed as Object, so any status value can be stored here.
	 */
	private Object objStatusCode;
	private String strEffectiveTime;

	public AsOrganizationPartOf(ConceptDescriptor objCode)
	{
		this.objCode = objCode;
	}

	public List<Identifier> getTemplateIdList() { return objTemplateIdList; }
	public Identifier getId() { return objId; }
	public void setId(Identifier objId) { this.objId = objId; }
	public ConceptDescriptor getCode() { return objCode; }
	public Object getStatusCode() { return objStatusCode; }
	public void setStatusCode(Object objStatusCode) { this.objStatusCode = objStatusCode; }
	public String getEffectiveTime() { return strEffectiveTime; }
	public void setEffectiveTime(String strEffectiveTime) { this.strEffectiveTime = strEffectiveTime; }

	public boolean hasValue()
	{
		// Status, time and template ids do not count, so an object holding only an effective time
		// has no value.
		return (objCode != null && objCode.hasValue()) || (objId != null && objId.hasValue());
	}
}

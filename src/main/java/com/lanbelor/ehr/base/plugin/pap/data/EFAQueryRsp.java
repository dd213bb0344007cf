/*
 * Response object holding a stakeholder list that starts empty and one permission that starts
 * null; both are filled through the setters.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

import java.util.ArrayList;

/**
 * The permissions read from an EFA policy set: the stakeholders and the health record management.
 */
public class EFAQueryRsp extends EhrResponseBase
{
	private static final long serialVersionUID = 1L;

	/**
	 * Because it starts as an empty list, the getter returns null only after the setter is given
	 * null. The setter replaces the list rather than copying it.
	 */
	private ArrayList<EFAPermission> stakeholderList = new ArrayList<EFAPermission>();
	private EFAPermission healthRecordManagement;

	public ArrayList<EFAPermission> getStakeholderList() { return stakeholderList; }
	public void setStakeholderList(ArrayList<EFAPermission> stakeholderList) { this.stakeholderList = stakeholderList; }
	public EFAPermission getHealthRecordManagement() { return healthRecordManagement; }
	public void setHealthRecordManagement(EFAPermission healthRecordManagement) { this.healthRecordManagement = healthRecordManagement; }
}

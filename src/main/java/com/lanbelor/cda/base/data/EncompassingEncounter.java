/*
 * Holds an encounter. Its code and its admit and discharge times are fixed at construction, while
 * the discharge disposition and the facility can be set later. Encounter ids and participants live
 * in lists that callers fill through the getters.
 */
package com.lanbelor.cda.base.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The encounter a document belongs to (componentOf/encompassingEncounter).
 */
public class EncompassingEncounter
{
	/**
	 * Both lists start empty and are returned directly, so adding to a getter's result changes
	 * this encounter.
	 */
	private List<Identifier> objEncounterIdList = new ArrayList<Identifier>();
	private ConceptDescriptor objCode;
	/**
	 * Either time may be null, and no order between admit and discharge is enforced.
	 */
	private Date datAdmitDateTime;
	private Date datDischargeDateTime;
	private ConceptDescriptor objDischargeDispositionCode;
	private List<MedicalPerson> objEncounterParticipantList = new ArrayList<MedicalPerson>();
	private HealthcareFacility objHealthcareFacility;

	public EncompassingEncounter(ConceptDescriptor objCode, Date datAdmitDateTime, Date datDischargeDateTime)
	{
		this.objCode = objCode;
		this.datAdmitDateTime = datAdmitDateTime;
		this.datDischargeDateTime = datDischargeDateTime;
	}

	public List<Identifier> getEncounterIdList() { return objEncounterIdList; }
	public ConceptDescriptor getCode() { return objCode; }
	public Date getAdmitDateTime() { return datAdmitDateTime; }
	public Date getDischargeDateTime() { return datDischargeDateTime; }
	public ConceptDescriptor getDischargeDispositionCode() { return objDischargeDispositionCode; }
	public void setDischargeDispositionCode(ConceptDescriptor objCode) { this.objDischargeDispositionCode = objCode; }
	public List<MedicalPerson> getEncounterParticipantList() { return objEncounterParticipantList; }
	public HealthcareFacility getHealthcareFacility() { return objHealthcareFacility; }
	public void setHealthcareFacility(HealthcareFacility objHealthcareFacility) { this.objHealthcareFacility = objHealthcareFacility; }
}

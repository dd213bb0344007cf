/*
 * Holds a service event: type, class and mood codes with defaults, template ids, an id, an event
 * code, a time range and performers. The id and the event code are fixed at construction, while
 * the times and the three codes can be changed later. The template id list and the performer list
 * are filled in place through their getters.
 */
package com.lanbelor.cda.base.data;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The service event a document records (documentationOf/serviceEvent).
 */
public class DocumentationOf
{
	/**
	 * The defaults DOC, ACT and EVN stand until a setter changes them, and the no-argument
	 * constructor leaves the id, code and times null.
	 */
	private String strTypeCode = "DOC";
	private String strClassCode = "ACT";
	private String strMoodCode = "EVN";
	private List<Identifier> objTemplateIdList = new ArrayList<Identifier>();
	private Identifier objId;
	private ConceptDescriptor objServiceEventCode;
	private Date datEffectiveTime;
	/**
	 * Either end of the range may be null, and no order between start and end is enforced here.
	 */
	private Date datEndTime;
	private List<MedicalPerson> objPerformerList = new ArrayList<MedicalPerson>();

	public DocumentationOf()
	{
	}

	public DocumentationOf(Identifier objId, ConceptDescriptor objServiceEventCode, Date datEffectiveTime, Date datEndTime)
	{
		this.objId = objId;
		this.objServiceEventCode = objServiceEventCode;
		this.datEffectiveTime = datEffectiveTime;
		this.datEndTime = datEndTime;
	}

	public String getTypeCode() { return strTypeCode; }
	public void setTypeCode(String strTypeCode) { this.strTypeCode = strTypeCode; }
	public String getClassCode() { return strClassCode; }
	public void setClassCode(String strClassCode) { this.strClassCode = strClassCode; }
	public String getMoodCode() { return strMoodCode; }
	public void setMoodCode(String strMoodCode) { this.strMoodCode = strMoodCode; }
	public List<Identifier> getTemplateIdList() { return objTemplateIdList; }
	public Identifier getId() { return objId; }
	public ConceptDescriptor getServiceEventCode() { return objServiceEventCode; }
	public Date getEffectiveTime() { return datEffectiveTime; }
	public void setEffectiveTime(Date datEffectiveTime) { this.datEffectiveTime = datEffectiveTime; }
	public Date getEndTime() { return datEndTime; }
	public void setEndTime(Date datEndTime) { this.datEndTime = datEndTime; }
	public List<MedicalPerson> getPerformerList() { return objPerformerList; }

	@Override
	public String toString()
	{
		// Uses the toString() of Identifier and ConceptDescriptor and prints null for missing
		// parts; performers and template ids are left out.
		return "DocumentationOf id=[" + objId + "], code=[" + objServiceEventCode + "], from=" + datEffectiveTime + ", to=" + datEndTime;
	}
}

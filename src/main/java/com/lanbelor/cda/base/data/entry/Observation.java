/*
 * Holds one result entry: id, time, observed type, values and reference range. hasValue() lets
 * writers skip an entry that has neither a type nor a value.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.Value;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A result: what was observed, when, the values and the reference range.
 */
public class Observation implements Serializable
{
	private static final long serialVersionUID = 1L;

	private Identifier objId;
	private Date datEffectiveTime;
	private ConceptDescriptor objObservationType;
	private Range objReferencedRange;
	/**
	 * There is no setter; the getter hands out this list itself, so values are added to it
	 * directly.
	 */
	private List<Value> objObservationValueList = new ArrayList<Value>();

	public Observation()
	{
	}

	public Identifier getId() { return objId; }
	public void setId(Identifier objId) { this.objId = objId; }
	public Date getEffectiveTime() { return datEffectiveTime; }
	public void setEffectiveTime(Date datEffectiveTime) { this.datEffectiveTime = datEffectiveTime; }
	public ConceptDescriptor getObservationType() { return objObservationType; }
	public void setObservationType(ConceptDescriptor objObservationType) { this.objObservationType = objObservationType; }
	public Range getReferencedRange() { return objReferencedRange; }
	public void setReferencedRange(Range objReferencedRange) { this.objReferencedRange = objReferencedRange; }
	public List<Value> getObservationValueList() { return objObservationValueList; }

	/**
	 * True when the observation has a type or a value.
	 */
	public boolean hasValue()
	{
		// The reference range never counts here; only the type and the values decide.
		if (objObservationType != null && objObservationType.hasValue()) return true;
		// Null entries are skipped. For example, a null type with values [null, Value with a null
		// descriptor] gives false.
		for (Value objValue : objObservationValueList) if (objValue != null && objValue.hasValue()) return true;
		return false;
	}
}

/*
 * Pairs a data type name with a value and an optional unit, both concept descriptors. Instances
 * are serializable and filled through the constructor or setters.
 */
package com.lanbelor.cda.base.data;

import java.io.Serializable;

/**
 * A typed value (PQ, ST, CD, TS, ...) with an optional unit.
 */
public class Value implements Serializable
{
	private static final long serialVersionUID = 1L;

	private String strDataType;
	private ConceptDescriptor objValue;
	private ConceptDescriptor objUnit;

	public Value()
	{
	}

	public Value(String strDataType, ConceptDescriptor objValue, ConceptDescriptor objUnit)
	{
		this.strDataType = strDataType;
		this.objValue = objValue;
		this.objUnit = objUnit;
	}

	public String getDataType() { return strDataType; }
	public void setDataType(String strDataType) { this.strDataType = strDataType; }
	public ConceptDescriptor getValue() { return objValue; }
	public void setValue(ConceptDescriptor objValue) { this.objValue = objValue; }
	public ConceptDescriptor getUnit() { return objUnit; }
	public void setUnit(ConceptDescriptor objUnit) { this.objUnit = objUnit; }

	/**
	 * Only the value decides; a unit without a value gives false. A null value gives false without
	 * asking the descriptor.
	 */
	public boolean hasValue()
	{
		return objValue != null && objValue.hasValue();
	}

	@Override
	public String toString()
	{
		// Null parts print as "null", for example "dataType=PQ, value=[null], unit=[null]".
		return "dataType=" + strDataType + ", value=[" + objValue + "], unit=[" + objUnit + "]";
	}
}

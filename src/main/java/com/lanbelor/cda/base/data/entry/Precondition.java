/*
 * Pairs a criterion code with a value, both fixed at construction.
 */
package com.lanbelor.cda.base.data.entry;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Value;

/**
 * A criterion that must hold before an act is done.
 */
public class Precondition
{
	private ConceptDescriptor objCode;
	private Value objValue;

	public Precondition(ConceptDescriptor objCode, Value objValue)
	{
		this.objCode = objCode;
		this.objValue = objValue;
	}

	public ConceptDescriptor getCode() { return objCode; }
	public Value getValue() { return objValue; }
}

/*
 * Holds a body section's title and code in protected fields that subclasses set. There are no
 * setters.
 */
package com.lanbelor.cda.base.data.section.base;

import com.lanbelor.cda.base.data.ConceptDescriptor;

/**
 * A section of a CDA body: its title and LOINC section code.
 */
public abstract class Section
{
	protected String strTitle;
	protected ConceptDescriptor objCode;

	public String getTitle() { return strTitle; }
	public ConceptDescriptor getCode() { return objCode; }
}

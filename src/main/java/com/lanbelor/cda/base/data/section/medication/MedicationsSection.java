/*
 * Medication entries section; its default code is set in initSection().
 */
package com.lanbelor.cda.base.data.section.medication;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.section.base.EntrySection;

/**
 * Section whose entries are Medication items (LOINC 10160-0, history of medication use).
 */
public class MedicationsSection extends EntrySection<Medication>
{
	public MedicationsSection()
	{
		super();
	}

	@Override
	protected void initSection()
	{
		// Runs from the EntrySection constructor, so a code given to the longer EntrySection
		// constructor later replaces this one.
		objCode = new ConceptDescriptor("10160-0");
	}
}

/*
 * Defines a section whose entries are Observation objects, passing title, code and observations to
 * EntrySection. initSection sets its code to "30954-2".
 */
package com.lanbelor.cda.base.data.section;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.section.base.EntrySection;

import java.io.Serializable;
import java.util.ArrayList;

public class ResultsSummarySection extends EntrySection<Observation> implements Serializable
{
	private static final long serialVersionUID = 6604146141513936721L;

	public ResultsSummarySection()
	{
		super();
	}

	public ResultsSummarySection(String strTitle, ConceptDescriptor objCode, ArrayList<Observation> objObservationList)
	{
		super(strTitle, objCode, objObservationList);
	}

	@Override
	protected void initSection()
	{
		objCode = new ConceptDescriptor("30954-2");
	}
}

/*
 * Holds the three lists of an XACML target, each created empty and filled through its getter.
 * clone copies every Subject, Resource and Environment in order, so a Target copied with a Policy
 * or PolicySet shares no list with its source.
 */
package com.lanbelor.ehr.base.plugin.pap.data.template;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * XACML 2.0 target of a policy set or policy: the subjects, resources and environments it applies to.
 */
public class Target implements Serializable
{
	private static final long serialVersionUID = 1L;

	private ArrayList<Subject> subjectList = new ArrayList<Subject>();
	private ArrayList<Resource> resourceList = new ArrayList<Resource>();
	private ArrayList<Environment> environmentList = new ArrayList<Environment>();

	public ArrayList<Subject> getSubjectList()
	{
		return subjectList;
	}

	public ArrayList<Resource> getResourceList()
	{
		return resourceList;
	}

	public ArrayList<Environment> getEnvironmentList()
	{
		return environmentList;
	}

	@Override
	public Target clone()
	{
		Target copy = new Target();
		for (Subject s : subjectList) copy.subjectList.add(s.clone());
		for (Resource r : resourceList) copy.resourceList.add(r.clone());
		for (Environment e : environmentList) copy.environmentList.add(e.clone());
		return copy;
	}
}

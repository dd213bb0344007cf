/*
 * Copies each PartialError's code, context, location and severity into an XdsQPartialError,
 * keeping order; an empty list gives an empty result, and a null list throws NullPointerException.
 */
package com.lanbelor.ehr.base.mapper.xds;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.xds.query.PartialError;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps what the XDS consumer library answers to the EHR transfer classes.
 */
public class EhrXdsConsMapper
{
	/** The registry errors of a partial success (e.g. from XCA responding gateways). */
	public static ArrayList<XdsQPartialError> mapPartialErrors(List<PartialError> errors)
	{
		ArrayList<XdsQPartialError> mapped = new ArrayList<XdsQPartialError>();
		for (PartialError e : errors)
		{
			mapped.add(new XdsQPartialError(e.getErrorCode(), e.getCodeContext(), e.getLocation(), e.getSeverity()));
		}
		return mapped;
	}
}

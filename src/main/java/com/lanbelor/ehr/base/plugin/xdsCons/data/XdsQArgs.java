/*
 * Shared part of the stored query arguments. A subclass supplies toStringDetail, and toString adds
 * the alternative-consumer flag after it. The two protected helpers turn array and list fields
 * into comma-separated text for those subclass strings.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Base of the stored query arguments: the community asked, the availability filter and whether the
 * alternative XDS consumer is used. Subclasses print their own fields in toStringDetail.
 */
public abstract class XdsQArgs implements Serializable
{
	private static final long serialVersionUID = -2304431771465613101L;

	private String _homeCommunityID = null;
	/**
	 * May stay null; strgArrayToStrg prints that as "null".
	 */
	private String[] _availability = null;
	private boolean _useAltXdsCons = false;

	//---------------------------------------------------------------

	public String getHomeCommunityID()
	{
		return _homeCommunityID;
	}
	public void setHomeCommunityID(String homeCommunityID)
	{
		_homeCommunityID = homeCommunityID;
	}

	//-----

	public String[] getAvailability()
	{
		return _availability;
	}
	public void setAvailability(String[] availability)
	{
		_availability = availability;
	}

	//-----

	public boolean isUseAltXdsCons()
	{
		return _useAltXdsCons;
	}
	public void setUseAltXdsCons(boolean useAltXdsCons)
	{
		_useAltXdsCons = useAltXdsCons;
	}

	//---------------------------------------------------------------

	public abstract String toStringDetail();

	public String toString()
	{
		// Example: a detail of "patientId= 1" gives "patientId= 1 useAltXdsCons= false" and a
		// newline.
		return toStringDetail() + " useAltXdsCons= " + _useAltXdsCons + "\n";
	}

	/**
	 * Joins the elements with ", ". For example, {"a", "b"} gives "a, b", an empty array gives "",
	 * and a null array gives "null".
	 */
	protected String strgArrayToStrg(String[] strgs)
	{
		if (strgs == null)
		{
			return "null";
		}
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < strgs.length; i++)
		{
			sb.append(i == 0 ? "" : ", ").append(strgs[i]);
		}
		return sb.toString();
	}

	/**
	 * The separator is chosen by whether the buffer is still empty, not by position. A first code
	 * that prints as "" therefore leaves no leading ", " before the next one.
	 */
	protected String iheALToStrg(ArrayList<IHEClassificationClientDto> codes)
	{
		if (codes == null)
		{
			return "null";
		}
		StringBuffer sb = new StringBuffer();
		for (IHEClassificationClientDto code : codes)
		{
			sb.append(sb.length() == 0 ? "" : ", ").append(code);
		}
		return sb.toString();
	}
}

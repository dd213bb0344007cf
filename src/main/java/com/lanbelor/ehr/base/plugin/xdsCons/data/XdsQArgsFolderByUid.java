/*
 * Holds folder lookup keys by identifier, an array of UUIDs and an array of unique IDs, both kept
 * by reference. toStringDetail prints them with the inherited home community ID.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

public class XdsQArgsFolderByUid extends XdsQArgs
{
	private static final long serialVersionUID = -8788644663374429359L;
	
	private String[] _uuids = null;
	private String[] _uniqueIds = null;

	//---------------------------------------------------------------
	
	public String toStringDetail()
	{
		StringBuffer sb = new StringBuffer();
		// The header comes from the runtime class name, so it shows the fully qualified name of
		// whichever subclass is being printed.
		sb.append(" *** " + this.getClass().getName() + " ***" + "\n");

		sb.append(" uuids= " + strgArrayToStrg(_uuids) + "\n");
		sb.append(" uniqueIds= " + strgArrayToStrg(_uniqueIds) + "\n");
		sb.append(" homeCommunityId= " + getHomeCommunityID() + "\n");

		return sb.toString();
	}

	//---------------------------------------------------------------

	public String[] getUuids()
	{
		return _uuids;
	}
	public void setUuids(String[] uuids)
	{
		_uuids = uuids;
	}
	
	//-----
	
	public String[] getUniqueIds()
	{
		return _uniqueIds;
	}
	public void setUniqueIds(String[] uniqueIds)
	{
		_uniqueIds = uniqueIds;
	}
}

/*
 * Carries the single document identifier for a document-history query, and toStringDetail prints
 * it together with the inherited home community ID.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

public class XdsQArgsDocHistory extends XdsQArgs
{
	private static final long serialVersionUID = 6816650937254468677L;
	
	private String _UUID = null;

	//---------------------------------------------------------------
	
	public String getUUID()
	{
		return _UUID;
	}
	public void setUUID(String UUID)
	{
		_UUID = UUID;
	}

	//---------------------------------------------------------------
	
	public String toStringDetail()
	{
		StringBuffer sb = new StringBuffer();
		sb.append(" *** XdsQArgsDocHistory ***\n");

		// Concatenated directly, so an identifier that was never set shows as "null".
		sb.append(" UUID= " + _UUID + "\n");
		
		sb.append(" homeCommunityId= " + getHomeCommunityID() + "\n");

		return sb.toString();
	}
}

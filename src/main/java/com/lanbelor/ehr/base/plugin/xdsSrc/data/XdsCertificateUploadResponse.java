/*
 * Response to a certificate upload that adds one directory id to EhrResponseBase, set through the
 * one-argument constructor or the setter and null otherwise. Its toString returns an empty string,
 * so the id never appears in that text.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class XdsCertificateUploadResponse extends EhrResponseBase
{
	private static final long serialVersionUID = 2134163768866463809L;
	private String directoryID = null;

  public XdsCertificateUploadResponse()
  {
  }
  
  public XdsCertificateUploadResponse(String directoryID)
  {
    setDirectoryID(directoryID);
  }

	public void setDirectoryID(String directoryID)
	{
		this.directoryID = directoryID;
	}
	
	public String getDirectoryID()
	{
		return directoryID;
	}
  
  @Override
  public String toString()
  {
    return "";
  }
  
}

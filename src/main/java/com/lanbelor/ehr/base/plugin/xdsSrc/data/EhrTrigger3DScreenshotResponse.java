/*
 * Response to the 3D screenshot trigger that adds no fields to EhrResponseBase; its toString
 * always returns an empty string.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

public class EhrTrigger3DScreenshotResponse extends EhrResponseBase
{
  private static final long serialVersionUID = -6130930709365801629L;

  public EhrTrigger3DScreenshotResponse()
  {
  }

	@Override
	public String toString() {
		return "";
	}
  
}

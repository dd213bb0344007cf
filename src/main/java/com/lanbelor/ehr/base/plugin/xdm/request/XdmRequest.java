/*
 * Base of the XDM requests, adding a directory ID to the shared request so that each call names
 * the directory it works on. The ID starts null when the no-argument constructor is used.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

public class XdmRequest extends EhrRequestBase {
	private static final long serialVersionUID = -2819447282347733297L;

	private String directoryID = null;

	public XdmRequest() {
		super();
	}

	public XdmRequest(String directoryID) {
		super();
		setDirectoryID(directoryID);
	}

	public void setDirectoryID(String directoryID) {
		this.directoryID = directoryID;
	}
	
	public String getDirectoryID() {
		return directoryID;
	}

	/**
	 * Each subclass shown here overrides this method and prints the directory ID itself, so this
	 * version runs only for plain XdmRequest objects.
	 */
	public String toString() {
		StringBuffer ret = toStringBaseRequest(getClass());
		ret.append("DirectoryID: " + directoryID + "\n");
		return ret.toString();
	}
}

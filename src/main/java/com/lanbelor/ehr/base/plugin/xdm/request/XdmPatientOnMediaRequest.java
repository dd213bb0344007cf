/*
 * Request for the patients in a media directory. It adds nothing but its own text form, which
 * passes its class to the base text and adds the directory ID.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

public class XdmPatientOnMediaRequest extends XdmRequest {
	private static final long serialVersionUID = -2819447282347733297L;

	public XdmPatientOnMediaRequest(){
		super();
	}
	
	public XdmPatientOnMediaRequest(String directory_id){
		super(directory_id);
	}
	
	public String toString(){
		StringBuffer ret = toStringBaseRequest(getClass());
		ret.append("DirectoryID: " + getDirectoryID() + "\n");
		
		return ret.toString();
	}
}

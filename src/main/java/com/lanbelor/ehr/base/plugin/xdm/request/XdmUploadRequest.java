/*
 * Request for a single file upload into a directory, carrying the file name and its content stream
 * on top of the directory ID.
 */
package com.lanbelor.ehr.base.plugin.xdm.request;

import java.io.InputStream;

public class XdmUploadRequest extends XdmRequest {
	private static final long serialVersionUID = -2819447282347733297L;

	private String filename = null;
	/**
	 * The stream is kept as given; this class neither reads nor closes it, and the text form
	 * prints only the file name, not the stream.
	 */
	private InputStream in = null;
	
	public XdmUploadRequest() {
		super();
	}
	
	public XdmUploadRequest(String directoryID) {
		super(directoryID);
	}
	
	public void setFilename(String filename) {
		this.filename  = filename;
	}
	
	public String getFilename() {
		return filename;
	}
	
	public void setInputStream(InputStream in) {
		this.in = in;
	}
	
	public InputStream getInputStream() {
		return in;
	}

	public String toString() {
		StringBuffer ret = toStringBaseRequest(getClass());
		ret.append("DirectoryID: " + getDirectoryID() + "\n");
		ret.append("Filename: " + getFilename() + "\n");
		return ret.toString();
	}
}

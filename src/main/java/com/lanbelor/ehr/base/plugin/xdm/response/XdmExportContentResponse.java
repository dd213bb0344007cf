/*
 * Carries the result of an XDM plugin call back to the servlet layer: a download URL, a directory
 * and a file name, all null until set through setters or the three-argument constructor.
 */
package com.lanbelor.ehr.base.plugin.xdm.response;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * <p>The <code>XdmExportContentResponse</code> is a data transfer object (DTO) that contains
 * all retured information from the <code>com.lanbelor.ehr.base.plugin.xdm.XdmExportPlugin</code>.</p> 
 *
 */
public class XdmExportContentResponse extends EhrResponseBase {
	
	private static final long serialVersionUID = -8996228216791618142L;
	
	/**
	 * Exposed as setDownloadUrl/getDownloadUrl; the certificate upload servlet writes this value
	 * to the client as "url=<value>;".
	 */
	private String download = null;
	private String dir = null;
	private String file = null;
	
	public XdmExportContentResponse(){
	}
	
	public XdmExportContentResponse(String download, String dir, String file){
		this.setDownloadUrl(download);
		this.setDir(dir);
		this.setFile(file);
	}
	
	public void setDownloadUrl(String download){
		this.download = download;
	}
	
	public String getDownloadUrl(){
		return this.download;
	}
	
	public void setDir(String dir){
		this.dir = dir;
	}
	
	public String getDir(){
		return this.dir;
	}
	
	public void setFile(String file){
		this.file = file;
	}
	
	public String getFile(){
		return this.file;
	}
	
	@Override
	public String toString(){
		// Appends the three values after the base response text with no separator between them.
		StringBuffer sb = toStringBaseResponse(this.getClass());
		sb.append("Download: " + this.download);
		sb.append("Directory: " + this.dir);
		sb.append("File: " + this.file);
		return sb.toString();
	}
}

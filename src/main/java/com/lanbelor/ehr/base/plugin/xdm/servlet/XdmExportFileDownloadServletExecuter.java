/*
 * Streams a zip produced by an XDM export to the client and then deletes the directory that held
 * it. After the action name is checked, the dir and zip parameters are resolved under a fixed
 * share folder in the user's home directory. The request is rejected if either contains ".." or
 * resolves outside that folder. Otherwise the file is copied to the response, with the zipname
 * parameter as the download name.
 */
package com.lanbelor.ehr.base.plugin.xdm.servlet;

import com.lanbelor.ehr.base.loader.LoaderData;
import com.lanbelor.ehr.base.plugin.EhrBasePluginServletExecuter;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * <p>The <code>XdmExportFileDownloadServletExecuter</code> implements a servlet that streams the
 * zip file created by an XDM export for download.</p> 
 * 
 *
 */
public class XdmExportFileDownloadServletExecuter implements EhrBasePluginServletExecuter {

	public static final String ACTION_XDM_DOWNLOAD= "xdmDownload";
	
	private String home = null;
	private String fileshare = null;
	
	public XdmExportFileDownloadServletExecuter(){
		// The share path is relative; the constructor reads the user.home system property once, so
		// each instance keeps the home directory seen at construction.
		this.fileshare = ".Tiani-Spirit" + File.separator + "ehr" + File.separator + "xdm";
		this.home = (String)System.getProperties().get("user.home");					
	}
	
	@Override
	public void executeServletRequest(LoaderData ld, EhrSessionBase session, Transaction t) throws Exception {
    	String action = ld.getParameter("Act");
    	if(!action.equals(ACTION_XDM_DOWNLOAD)){
    		t.addError("XdmExportFileDownloadServletExecuter.executeServletRequest: " +
    				"found ACTION= " + action + "expected ACTION= " + ACTION_XDM_DOWNLOAD);
    		throw new EhrException(EhrExceptionCode.PLUGIN_SERVEXEC, "ACTION_MISSMATCH");
    	}
    	download(ld, session, t);
	}

	public void download(LoaderData ld, EhrSessionBase session, Transaction t) 
		throws EhrException, IOException {
		String dir = ld.getParameter("dir");
		String zip = ld.getParameter("zip");
		String zipname = ld.getParameter("zipname");
		// reject paths that could leave the export file share
		if((dir != null && dir.contains("..")) || (zip != null && zip.contains(".."))){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "Invalid download path!");
		}
		File baseDir = new File(this.home + File.separator + this.fileshare);
		File dirFile = new File(baseDir.getPath() + File.separator + dir);
		File zipFile = new File(dirFile.getPath() + File.separator + zip);
		// The trailing separator makes the prefix check exact: with a base of .../xdm, a path such
		// as .../xdm2/a.zip does not start with ".../xdm/" and is rejected.
		String basePath = baseDir.getCanonicalPath() + File.separator;
		if(!dirFile.getCanonicalPath().startsWith(basePath) || 
				!zipFile.getCanonicalPath().startsWith(basePath)){
			throw new EhrException(new EhrExceptionCode("java.lang.IllegalArgumentException", 
					"IllegalArgumentException"), "Invalid download path!");
		}
		ld.onSetContentType("application/zip");
		// The zipname parameter only names the download for the client and does not choose which
		// file is read.
		ld.onSetFileName(zipname);
		OutputStream out = ld.getOutStream();
		FileInputStream in = new FileInputStream(zipFile);
		stream(in, out);
		out.flush();
		in.close();
		out.close();
		
		// delete the created temp directory and files
		FileSystemUtil.deleteDir(dirFile);
	}
	
	/**
	 * Copies in 64 KiB chunks until read returns -1 at end of stream; it neither flushes nor
	 * closes either stream, which download does afterwards.
	 */
	private void stream(InputStream in, OutputStream out) throws IOException {
    	int bytes = 0;
    	byte[] buffer = new byte[65536];
    	while((bytes = in.read(buffer)) != -1){
    		out.write(buffer, 0, bytes);
    	}
	}
	
}

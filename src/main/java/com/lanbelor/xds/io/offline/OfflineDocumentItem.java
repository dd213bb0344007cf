/*
 * Describes one file to attach to an offline submission, with its MIME type and content ID.
 */
package com.lanbelor.xds.io.offline;

import java.io.File;

public interface OfflineDocumentItem {

	public File getDocument();
	
	public String getMimeType();
	
	public String getContentID();
}

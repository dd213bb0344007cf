/*
 * A callback for a retrieved stream; each implementation here handles either documents or images
 * and ignores the other.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import java.io.InputStream;

public interface EhrXdsRetrieveListener {
  
	public void loadDocument(InputStream docStream) throws Exception;
	  
	public void loadImage(InputStream imageStream) throws Exception;
}

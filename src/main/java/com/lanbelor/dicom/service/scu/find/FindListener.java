/*
 * Defines the callbacks for a C-FIND run: one for each pending match, one for normal completion,
 * and one for a non-success final status.
 */
package com.lanbelor.dicom.service.scu.find;

import org.dcm4che.data.Dataset;
import org.dcm4che.net.Association;
import org.dcm4che.net.Dimse;

public interface FindListener {
	
	 public void pendingResult(Dataset ds) ;
	 public void finished() ;
	 public void warnErrorStatus(Association association, Dimse dimse) ;

}

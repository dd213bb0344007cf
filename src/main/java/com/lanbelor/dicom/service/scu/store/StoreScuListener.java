/*
 * Callback that receives the dataset parsed from a file's header.
 */
package com.lanbelor.dicom.service.scu.store;

import org.dcm4che.data.Dataset;

public interface StoreScuListener {
	
	void headerParsed(Dataset ds) throws Exception;
}

/*
 * Receives a callback for each instance stored, failed or checked. ArchiveListeners keeps at most
 * one such listener per AE title.
 */
package com.melvitro.notification.archive.store;

import com.melvitro.dto.filelocation.FileLocationDto;

import org.dcm4che.data.Dataset;

/**
 * Listener on DICOM store events
 */
public interface StoreListener {
	public void instanceStored(String aet, final String jobId, String sopClassUid, String sopInstanceUid, Dataset ds,
			FileLocationDto fileLocation);

	/**
	 * Carries the error message together with the dataset and file location.
	 */
	public void instanceStoreError(String aet, final String jobId, String sopClassUid, String sopInstanceUid,
			String message, Dataset ds, FileLocationDto fileLocation);

	public void instanceFSCheckExists_SUCCESS(String aet, final String jobId, String sopClassUid,
			String sopInstanceUid, Dataset ds, FileLocationDto fileLocation);
}

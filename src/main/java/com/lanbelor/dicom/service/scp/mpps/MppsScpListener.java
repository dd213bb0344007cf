/*
 * Callback that MppsScp calls for each N-CREATE and N-SET, passing the request, the response
 * command it may change, the request dataset, the SOP instance UID and that request's log.
 */
package com.lanbelor.dicom.service.scp.mpps;

import com.lanbelor.dicom.service.util.SpiritLog;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public interface MppsScpListener {
	public void mppsDoNCreate(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset mpps, String iuid,
			SpiritLog log) throws IOException, DcmServiceException;

	public void mppsDoNSet(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset mpps, String iuid, SpiritLog log)
			throws IOException, DcmServiceException;
}

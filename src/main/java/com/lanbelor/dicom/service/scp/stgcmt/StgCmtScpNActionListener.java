/*
 * Callback StgCmtScp calls for each storage commitment N-ACTION, with the request dataset, the
 * response command and that request's log.
 */
package com.lanbelor.dicom.service.scp.stgcmt;

import com.lanbelor.dicom.service.util.SpiritLog;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public interface StgCmtScpNActionListener {
	public void stgCmtDoNAction(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds, SpiritLog log)
			throws IOException, DcmServiceException;
}

/*
 * Callback StoreScp calls for each C-STORE, with the request, the response command and the log
 * shared through the association.
 */
package com.lanbelor.dicom.service.scp.store;

import com.lanbelor.dicom.service.util.SpiritLog;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public interface StoreScpListener {
	public void doCStore(ActiveAssociation activeAssoc, Dimse rq, Command rspCmd, SpiritLog log) throws IOException,
			DcmServiceException;
}

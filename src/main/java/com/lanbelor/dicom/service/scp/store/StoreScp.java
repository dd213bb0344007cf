/*
 * Handles C-STORE requests by passing each one to a single StoreScpListener. Unlike the other
 * services, it does not create a fresh log for every request. It keeps a SpiritAssocLog as a
 * property of the association, creates it on the first C-STORE, and asks it for a SpiritLog for
 * each request. Status 0 is set after the listener returns. A DcmServiceException copies its
 * status and is rethrown; other exceptions set ProcessingFailure.
 */
package com.lanbelor.dicom.service.scp.store;

import com.lanbelor.dicom.service.util.SpiritAssocLog;
import com.lanbelor.dicom.service.util.SpiritLog;
import com.melvitro.log.base.Action;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.dict.Status;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.Association;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public class StoreScp extends DcmServiceBase {
	private String deviceName;
	private StoreScpListener listener;

	public StoreScp(String deviceName) {

		this.deviceName = deviceName;
	}

	public void setListener(StoreScpListener storeListener) {
		this.listener = storeListener;
	}

	protected void doCStore(ActiveAssociation activeAssoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		Association assoc = activeAssoc.getAssociation();
		// one association log is shared by all C-STOREs of the same association
		SpiritAssocLog assocLog = (SpiritAssocLog) assoc.getProperty("SpiritAssocLog");

		// The first C-STORE on an association creates and stores the log; later requests on that
		// association find it under the same key.
		if (assocLog == null) {
			assocLog = new SpiritAssocLog(assoc);
			assoc.putProperty("SpiritAssocLog", assocLog);
		}

		// Unlike the other services, the log is labelled by the association log rather than by AE
		// titles built here.
		SpiritLog log = assocLog.getLoggerFor(Action.CSTORE, "StoreSCP c-store", "StoreScp", deviceName);

		try {
			log.addInfo(rq + "");

			if (listener == null) {
				log.addWarn("StoreScpListener == null, nobody will handle this RQ !!");
			} else
				listener.doCStore(activeAssoc, rq, rspCmd, log);

			// status tag (0000,0900): success
			rspCmd.putUS(Tags.Status, 0);
		} catch (DcmServiceException e) {
			log.addError("DcmServiceException in StoreScp.doCStore", e);
			rspCmd.putUS(Tags.Status, e.getStatus());
			throw e;
		} catch (Exception e) {
			log.addError("Exception in StoreScp.doCStore", e);
			// status tag (0000,0900): processing failure
			rspCmd.putUS(Tags.Status, Status.ProcessingFailure);
			new DcmServiceException(Status.ProcessingFailure, e);
		} finally {
			// Appends the final response command, holding whichever status was set above, to the
			// per-request log.
			log.addInfo(rspCmd + "");
		}
	}
}

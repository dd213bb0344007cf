/*
 * Handles storage commitment N-EVENT-REPORT and N-ACTION requests, each passed to its own single
 * listener set through a setter. Both handlers follow the same steps: create a SpiritLog labelled
 * with the calling and called AE titles, log the request, call the listener with the request
 * dataset, then log the response command and write the log in a finally block. A missing listener
 * only adds a warning. A DcmServiceException copies its status into the response and is rethrown,
 * and other exceptions set ProcessingFailure. Both handlers return null, so no dataset goes back
 * with the response.
 */
package com.lanbelor.dicom.service.scp.stgcmt;

import com.lanbelor.dicom.service.util.SpiritLog;
import com.melvitro.log.base.Action;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Status;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public class StgCmtScp extends DcmServiceBase {
	/**
	 * Separate fields let a different object handle each request type; either may stay null.
	 */
	private StgCmtScpNEventListener nEventListener;
	private StgCmtScpNActionListener nActionListener;
	private String deviceName;

	public StgCmtScp(String deviceName) {
		this.deviceName = deviceName;
	}

	protected Dataset doNEventReport(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		SpiritLog log = new SpiritLog(Action.STGCMT_NEVENT_REPORT, "from " + assoc.getAssociation().getCallingAET()
				+ " to " + assoc.getAssociation().getCalledAET(), "StgCmtScp", deviceName);

		try {
			log.addInfo(rq + "");
			Dataset ds = rq.getDataset();

			// No success status is written here; on success the listener decides what the response
			// command holds.
			if (nEventListener == null)
				log.addWarn("StgCmtScp listener (doNEventReport) = null, nobody will handle this RQ !!");
			else {
				nEventListener.stgCmtNEventReport(assoc, rq, rspCmd, ds, log);
			}
		} catch (DcmServiceException e) {
			log.addError("DcmServiceException in StgCmtScp.doNEventReport", e);
			rspCmd.putUS(Tags.Status, e.getStatus());
			throw e;
		} catch (Exception e) {
			log.addError("Exception in StgCmtScp.doNEventReport", e);
			// status tag (0000,0900): processing failure
			rspCmd.putUS(Tags.Status, Status.ProcessingFailure);
			new DcmServiceException(Status.ProcessingFailure, e);
		} finally {
			log.addInfo(rspCmd + "");
			log.log();
		}
		return null;
	}

	protected Dataset doNAction(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		SpiritLog log = new SpiritLog(Action.STGCMT_NACTION, "from " + assoc.getAssociation().getCallingAET() + " to "
				+ assoc.getAssociation().getCalledAET(), "StgCmtScp", deviceName);

		try {
			log.addInfo(rq + "");
			Dataset ds = rq.getDataset();

			// Same handling as doNEventReport, using the N-ACTION listener.
			if (nActionListener == null)
				log.addWarn("StgCmtScp listener (doNAction) = null, nobody will handle this RQ !!");
			else {
				nActionListener.stgCmtDoNAction(assoc, rq, rspCmd, ds, log);
			}
		} catch (DcmServiceException e) {
			log.addError("DcmServiceException in StgCmtScp.doNAction", e);
			rspCmd.putUS(Tags.Status, e.getStatus());
			throw e;
		} catch (Exception e) {
			log.addError("Exception in StgCmtScp.doNAction", e);
			rspCmd.putUS(Tags.Status, Status.ProcessingFailure);
			new DcmServiceException(Status.ProcessingFailure, e);
		} finally {
			log.addInfo(rspCmd + "");
			log.log();
		}
		return null;
	}

	/**
	 * Replaces any earlier N-EVENT-REPORT listener.
	 */
	public void setNEventListener(StgCmtScpNEventListener listener) {
		this.nEventListener = listener;
	}

	public void setNActionListener(StgCmtScpNActionListener listener) {
		this.nActionListener = listener;
	}
}

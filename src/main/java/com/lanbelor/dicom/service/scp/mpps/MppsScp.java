/*
 * Receives MPPS N-CREATE and N-SET requests through the dcm4che service base and passes each one
 * to every registered MppsScpListener, in the order they were added. Each request gets its own
 * SpiritLog, labelled with the calling and called AE titles and the device name, which collects
 * warnings, errors and the response command and is written in the finally block on every path.
 * Status 0 is set once all listeners return. A DcmServiceException copies its status into the
 * response and is rethrown, while any other exception sets ProcessingFailure. Listeners are added
 * and removed under a lock on the list.
 */
package com.lanbelor.dicom.service.scp.mpps;

import com.lanbelor.dicom.service.util.SpiritLog;
import com.melvitro.log.base.Action;

import java.io.IOException;
import java.util.ArrayList;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Status;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public class MppsScp extends DcmServiceBase {
	/**
	 * Used only to label each SpiritLog this service creates.
	 */
	private String deviceName;

	/**
	 * Untyped list of MppsScpListener; insertion order is the order in which listeners are called.
	 */
	private ArrayList listeners = new ArrayList();

	public MppsScp(String deviceName) {
		this.deviceName = deviceName;
	}

	/**
	 * Rejects a listener the list already contains, as judged by contains and so by equals, so the
	 * same listener is not called twice for one request.
	 */
	public void addListener(MppsScpListener listener) throws Exception {
		synchronized (listeners) {
			if (listeners.contains(listener))
				throw new Exception("MppsScpListener already added >" + listener);
			else
				listeners.add(listener);
		}
	}

	public boolean removeListener(MppsScpListener listener) {
		synchronized (listeners) {
			return listeners.remove(listener);
		}
	}

	protected Dataset doNCreate(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		SpiritLog log = new SpiritLog(Action.MPPS_NCREATE, "from " + assoc.getAssociation().getCallingAET() + " to "
				+ assoc.getAssociation().getCalledAET(), "MppsScp", deviceName);

		try {
			log.addInfo(rq + "");
			Dataset mpps = rq.getDataset();
			// N-CREATE takes the UID from the response command's affected SOP instance UID, while
			// doNSet reads the requested SOP instance UID from the request command.
			String iuid = rspCmd.getAffectedSOPInstanceUID();

			// An empty list still ends with success status 0; the only sign is this warning in the
			// log.
			if (listeners.size() == 0)
				log.addWarn("MppsScpListener (doNCreate) size = 0, nobody will handle this RQ !!");

			// If a listener throws, the listeners after it are not called.
			for (int i = 0; i < listeners.size(); i++)
				((MppsScpListener) listeners.get(i)).mppsDoNCreate(assoc, rq, rspCmd, mpps, iuid, log);

			// status tag (0000,0900): success
			rspCmd.putUS(Tags.Status, 0);
		} catch (DcmServiceException e) {
			log.addError("DcmServiceException in MppsScp.doNCreate", e);
			rspCmd.putUS(Tags.Status, e.getStatus());
			throw e;
		} catch (Exception e) {
			log.addError("Exception in MppsScp.doNCreate", e);
			// status tag (0000,0900): processing failure
			rspCmd.putUS(Tags.Status, Status.ProcessingFailure);
			new DcmServiceException(Status.ProcessingFailure, e);
		} finally {
			log.addInfo(rspCmd + "");
			log.log();
		}
		// Null means no dataset is attached to the N-CREATE response.
		return null;

	}

	protected Dataset doNSet(ActiveAssociation assoc, Dimse rq, Command rspCmd) throws IOException,
			DcmServiceException {
		SpiritLog log = new SpiritLog(Action.MPPS_NSET, "from " + assoc.getAssociation().getCallingAET() + " to "
				+ assoc.getAssociation().getCalledAET(), "MppsScp", deviceName);

		try {
			Dataset mpps = rq.getDataset();
			// The requested SOP instance UID in the request names the MPPS instance being updated.
			String iuid = rq.getCommand().getRequestedSOPInstanceUID();

			if (listeners.size() == 0)
				log.addWarn("MppsScpListener (doNSet) size = 0, nobody will handle this RQ !!");
			for (int i = 0; i < listeners.size(); i++)
				((MppsScpListener) listeners.get(i)).mppsDoNSet(assoc, rq, rspCmd, mpps, iuid, log);

			rspCmd.putUS(Tags.Status, 0);
		} catch (DcmServiceException e) {
			log.addError("DcmServiceException in MppsScp.doNSet", e);
			rspCmd.putUS(Tags.Status, e.getStatus());
			throw e;
		} catch (Exception e) {
			log.addError("Exception in MppsScp.doNSet", e);
			rspCmd.putUS(Tags.Status, Status.ProcessingFailure);
			new DcmServiceException(Status.ProcessingFailure, e);
		} finally {
			log.addInfo(rspCmd + "");
			log.log();
		}
		return null;
	}
}

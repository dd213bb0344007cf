/*
 * Handles C-FIND requests by passing the request dataset to a single QRScpListener and returning
 * the multi-response object it builds, which the dcm4che base then uses for the responses. Each
 * request gets its own SpiritLog, written in the finally block. With no listener set, only a
 * warning is logged and null is returned. A DcmServiceException copies its status into the
 * response and is rethrown; any other exception sets ProcessingFailure.
 */
package com.lanbelor.dicom.service.scp.qrscp;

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

public class QRScp extends DcmServiceBase {
	/**
	 * Holds a single listener; setListener replaces any earlier one.
	 */
	private QRScpListener listener;
	private String deviceName;

	public QRScp(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setListener(QRScpListener qrListener) {
		this.listener = qrListener;
	}

	protected DcmServiceBase.MultiDimseRsp doCFind(ActiveAssociation assoc, Dimse rq, Command rspCmd)
			throws IOException, DcmServiceException {
		SpiritLog log = new SpiritLog(Action.CFIND, "from " + assoc.getAssociation().getCallingAET() + " to "
				+ assoc.getAssociation().getCalledAET(), "QRScp", deviceName);
		// Stays null when no listener is set or when the listener throws an exception other than
		// DcmServiceException.
		DcmServiceBase.MultiDimseRsp mRsp = null;

		try {
			log.addInfo(rq + "");

			Dataset wrklist = rq.getDataset();

			if (listener == null)
				log.addWarn("QRScpListener (doCFind) = null, nobody will handle this RQ !!");
			else {
				// This method writes no success status itself.
				mRsp = listener.qRDoCFind(assoc, rq, rspCmd, wrklist, log);
			}
		} catch (DcmServiceException e) {
			log.addError("DcmServiceException in QRScp.doCFind", e);
			rspCmd.putUS(Tags.Status, e.getStatus());
			throw e;
		} catch (Exception e) {
			log.addError("Exception in QRScp.doCFind", e);
			// status tag (0000,0900): processing failure
			rspCmd.putUS(Tags.Status, Status.ProcessingFailure);
			new DcmServiceException(Status.ProcessingFailure, e);
		} finally {
			log.addInfo(rspCmd + "");
			log.log();
		}
		return mRsp;
	}
}

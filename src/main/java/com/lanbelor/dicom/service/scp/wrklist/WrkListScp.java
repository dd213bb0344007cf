/*
 * Serves modality worklist C-FIND requests as a dcm4che service: it logs each request and hands
 * the request's identifier dataset to a registered WrkListScpListener, which builds the
 * multi-response. Any failure status is written into the response command, and the request and the
 * final response command are both logged.
 */
package com.lanbelor.dicom.service.scp.wrklist;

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

public class WrkListScp extends DcmServiceBase {	
	private String deviceName ;
	private WrkListScpListener listener ;
	
	public WrkListScp(String deviceName) {
		this.deviceName = deviceName;
	}
	
	public void setListener(WrkListScpListener wrkListListener) {
		this.listener = wrkListListener;
	}
	
	protected MultiDimseRsp doCFind(ActiveAssociation assoc, Dimse rq, Command rspCmd)
	throws IOException, DcmServiceException {
		SpiritLog log = new SpiritLog(Action.WRKLIST_FIND, "from " + assoc.getAssociation().getCallingAET() + " to " + assoc.getAssociation().getCalledAET(), "QRScp", deviceName) ;
		MultiDimseRsp mRsp = null ;
		try {
			log.addInfo(""+rq) ;
			
			Dataset wrklist = rq.getDataset();
			// Without a listener the method only logs a warning and returns null as the
			// multi-response.
			if(listener == null) {
				log.addWarn("QRScpListener (doCFind) = null, nobody will handle this RQ !!") ;
			} else {
				mRsp = listener.wrkListDoCFind(assoc, rq, rspCmd, wrklist, log) ;
			}
		} catch (DcmServiceException e) {
			log.addError("DcmServiceException in QRScp.doCFind", e) ;
			// The service exception's own status is copied into the response command before the
			// exception is rethrown.
			rspCmd.putUS(Tags.Status, e.getStatus());
			throw e ;
		} catch(Exception e) {
			log.addError("Exception in QRScp.doCFind", e) ;
			// Any other failure is recorded as ProcessingFailure in the response command.
			rspCmd.putUS(Tags.Status, Status.ProcessingFailure);
			new DcmServiceException(Status.ProcessingFailure, e);
		} finally {
			// Runs after both the success and the failure paths, so the logged command includes
			// any status set above; log() then emits the collected entries.
			log.addInfo(""+rspCmd) ;
			log.log() ;
		}
		return mRsp ;
	}

}

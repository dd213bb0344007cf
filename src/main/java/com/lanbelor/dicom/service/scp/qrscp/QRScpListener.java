/*
 * Callback QRScp calls for each C-FIND. It returns the object that produces the matches, or null,
 * and may throw DcmServiceException to set the response status.
 */
package com.lanbelor.dicom.service.scp.qrscp;

import com.lanbelor.dicom.service.util.SpiritLog;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

public interface QRScpListener {
	public DcmServiceBase.MultiDimseRsp qRDoCFind(ActiveAssociation assoc, Dimse rq, Command rspCmd, Dataset ds,
			SpiritLog log) throws IOException, DcmServiceException;
}

package com.lanbelor.dicom.service.scp.wrklist;

import com.lanbelor.dicom.service.util.SpiritLog;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.ActiveAssociation;
import org.dcm4che.net.DcmServiceBase;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;

/**
 * Answers a worklist C-FIND received by WrkListScp. Implementations may set the status in rspCmd
 * and write to the log. WrkListScp flushes that log after the call returns.
 */
public interface WrkListScpListener {


	/**
	 * 
	 * @param assoc L'Association
	 * @param rq Le Dimse (pour avoir les PatId par exemple). 
	 * @param rspCmd La réponse qui peut être renseign
	 * @param wrklist Le dataset de la requête
	 * @param l Le logger
	 * @return la réponse multiple au C-FIND
	 * @throws IOException
	 * @throws DcmServiceException
	 */
	public DcmServiceBase.MultiDimseRsp wrkListDoCFind(ActiveAssociation assoc, Dimse rq, Command rspCmd, 
			Dataset wrklist, SpiritLog l) throws IOException, DcmServiceException ;
	
	

}

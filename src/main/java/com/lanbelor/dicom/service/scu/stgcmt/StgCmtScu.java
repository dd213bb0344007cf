/*
 * Sends a Storage Commitment request over the active association inherited from BaseScu.
 * createAAssociateRQ proposes a single presentation context for the Storage Commitment Push Model
 * class. sendStgCmt wraps the caller's dataset in an N-ACTION request built by makeStgCmtStoreRQ
 * and checks the response. A zero status returns a string read from the request dataset; any other
 * status throws.
 */
package com.lanbelor.dicom.service.scu.stgcmt;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.scu.base.BaseScu;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;
import org.dcm4che.net.AAssociateRQ;
import org.dcm4che.net.Association;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.FutureRSP;
import org.dcm4che.net.PresContext;

public class StgCmtScu extends BaseScu {

	
	
	public StgCmtScu()
	{
	}
	
	public String sendStgCmt(Dataset ds) throws Exception
	{
		System.out.println("sendStgCmt.........");
		FutureRSP rsp = actAssoc.invoke(makeStgCmtStoreRQ(ds));
					
		if (rsp.get().getCommand().getStatus() == 0)
		{
			System.out.println("StgCmtScu sendStgCmt FutureRSP status IS success !!!");
			System.out.println("\n\n\n\n\n\n");
			// On success the returned value comes from the dataset that was sent, not from the
			// response.
			return ds.getString(528789);
		}
		else throw new Exception("StgCmtScu sendStgCmt FutureRSP status NOT success !!!" + rsp.get().getCommand().getString(0x902));
		
	}
	
	
	@Override
	protected AAssociateRQ createAAssociateRQ(AEDataBase aeData, String calling) throws DcmServiceException 
	{
		AAssociateRQ rq = af.newAAssociateRQ();	
		rq.setCalledAET(aeData.getAet());
		rq.setCallingAET(calling);
		// Storage Commitment Push Model SOP Class
		rq.addPresContext(af.newPresContext(rq.nextPCID(), "1.2.840.10008.1.20.1", NATIVE_LE_TS));
		return rq;
	}
	
	private Dimse makeStgCmtStoreRQ(Dataset ds) throws Exception
	{
		Association ass = actAssoc.getAssociation();
		// prefer Explicit VR Little Endian, fall back to Implicit VR Little Endian
		PresContext presCtx = ass.getAcceptedPresContext("1.2.840.10008.1.20.1", "1.2.840.10008.1.2.1");
		if (presCtx == null) {
			// This lookup order makes Explicit VR Little Endian win when both were accepted. If
			// neither was accepted, the method aborts before any message is built.
			presCtx = ass.getAcceptedPresContext("1.2.840.10008.1.20.1", "1.2.840.10008.1.2");
			if (presCtx == null) {
				throw new Exception("No Presentation Context for " + ds.getString(Tags.SOPClassUID) +" accepted ..");
			}
		}
		
		Command storeRqCmd = of.newCommand();
		// The request gets a fresh message ID from the association and carries ds as its action
		// data.
		storeRqCmd.initNActionRQ(ass.nextMsgID(), "1.2.840.10008.1.20.1", "1.2.840.10008.1.20.1.1", 1);
		return af.newDimse(presCtx.pcid(), storeRqCmd, ds);
	}
	
}

/*
 * Acts as a Verification client: it proposes only the Verification SOP class, then sends a C-ECHO
 * over the accepted context and reports whether the reply status was success.
 */
package com.lanbelor.dicom.service.scu.echo;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.scu.base.BaseScu;

import org.dcm4che.data.Command;
import org.dcm4che.dict.UIDs;
import org.dcm4che.net.AAssociateRQ;
import org.dcm4che.net.Association;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.FutureRSP;
import org.dcm4che.net.PresContext;

public class EchoScu extends BaseScu {

	@Override
	protected AAssociateRQ createAAssociateRQ(AEDataBase aeData, String calling) throws DcmServiceException  {
		 AAssociateRQ rq = af.newAAssociateRQ();
        rq.setCalledAET(aeData.getAet());
        rq.setCallingAET(calling);
        rq.addPresContext(af.newPresContext(rq.nextPCID(),
                        UIDs.Verification));
        return rq ;
	}
	

	public boolean sendEcho() throws Exception {  
		boolean result = false ;
		FutureRSP rsp = actAssoc.invoke(makeEchoRQ()) ;
		// get() waits for the response; only status 0 counts as success, and any other status
		// returns false.
		if(rsp.get().getCommand().getStatus() == 0) {
			result = true ;
		}
		return result ;
	}    
	private Dimse makeEchoRQ() throws Exception {     
		Association ass = actAssoc.getAssociation() ;
		// An accepted context with explicit VR little endian is preferred, with implicit as the
		// fallback; if neither was accepted, the echo fails before anything is sent.
		PresContext prsCtx = ass.getAcceptedPresContext(UIDs.Verification, UIDs.ExplicitVRLittleEndian) ;
		if (prsCtx == null) {
	    	prsCtx = ass.getAcceptedPresContext(UIDs.Verification, UIDs.ImplicitVRLittleEndian) ;
	    }
	    if (prsCtx == null) {
			throw new Exception("C-Echo not supported on " + aeData);
	    }   
	    Command echoRQCmd = of.newCommand() ;
	    // The message ID is fixed at 1.
	    echoRQCmd.initCEchoRQ(1) ;
		return af.newDimse(prsCtx.pcid(), echoRQCmd) ;
	}

	
}

/*
 * Runs a C-FIND for a configured SOP class and streams its replies to a FindListener. doFind
 * builds the request on an accepted little-endian context and invokes it asynchronously with this
 * object as the response listener, so results arrive through dimseReceived. The message and
 * presentation context IDs of the latest request are kept in fields, so a cancel always targets
 * the most recent find.
 */
package com.lanbelor.dicom.service.scu.find;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.scu.base.BaseScu;
import com.lanbelor.dicom.service.util.NoPresContextException;

import java.io.IOException;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.dict.Tags;
import org.dcm4che.dict.UIDs;
import org.dcm4che.net.AAssociateRQ;
import org.dcm4che.net.Association;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.DimseListener;
import org.dcm4che.net.PresContext;

public class BaseFindScu extends BaseScu implements DimseListener {

	private String findSopClass = "" ;
	private Command findRqCmd = null ;
	private int msgId ;
	private int pcId ;
	/**
	 * cancel sets this flag and doFind clears it; while it is set, pending matches are dropped.
	 */
	private boolean canceled = false ;

	private FindListener findListener ;
	
	public BaseFindScu(String findSopClass, FindListener findListener) {
		this.findSopClass = findSopClass ;
		this.findListener = findListener ;
	}

	@Override
	protected AAssociateRQ createAAssociateRQ(AEDataBase aeData, String calling) throws DcmServiceException  {
 		AAssociateRQ rq = af.newAAssociateRQ();
	    rq.setCalledAET(aeData.getAet());
	    rq.setCallingAET(calling);
        rq.addPresContext(af.newPresContext(rq.nextPCID(), findSopClass, NATIVE_LE_TS));		
        return rq ;
	}

	
	public void doFind(Dataset findDS) throws InterruptedException, IOException, NoPresContextException, Exception {
		canceled = false ;
		actAssoc.invoke(makeFindRQ(findDS), this) ;
	}
	
	public void cancel() throws Exception {
		try {
			System.out.println("BaseFindScu find canceled .. aeData >"+aeData+ " calling >"+calling) ;
			canceled = true ;
			Command cmd = of.newCommand() ;
			cmd.initCCancelRQ(msgId) ;
			Dimse ccancelrq = af.newDimse(pcId, cmd) ;
			// The cancel is written straight to the association rather than invoked, so it gets no
			// response listener of its own; the find's final status still arrives at
			// dimseReceived.
			actAssoc.getAssociation().write(ccancelrq) ;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private Dimse makeFindRQ(Dataset ds) throws NoPresContextException, Exception {
        Association ass = actAssoc.getAssociation();
        PresContext presCtx = ass.getAcceptedPresContext(findSopClass,
                UIDs.ExplicitVRLittleEndian);
        if (presCtx == null) {
             presCtx = ass.getAcceptedPresContext(findSopClass,
                    UIDs.ImplicitVRLittleEndian);
            if (presCtx == null)
                throw new Exception("BaseFindScu .. No Presentation Context for " 
                		+ ds.getString(Tags.SOPClassUID) + " accepted ..");
        }
		findRqCmd = of.newCommand();
		msgId = ass.nextMsgID() ;
        // Priority 0 is passed, and the dataset travels with the command as the query identifier.
        findRqCmd.initCFindRQ(msgId, findSopClass, 0);
        pcId = presCtx.pcid();
        return af.newDimse(pcId, findRqCmd, ds) ;
	}


	public void dimseReceived(Association association, Dimse dimse) {
    	try {
			Command command = dimse.getCommand();
		    if (command.isPending()) {	
		    	if (!canceled) {
		    		System.out.println("BaseFindScu new find result ...") ;
		    		findListener.pendingResult(dimse.getDataset()) ;
		    	} else {
		    		System.out.println("BaseFindScu Find canceled ... ") ;
		    	}
		    } else {
		        // Any final status other than 0, including the one that ends a cancelled find,
		        // goes to warnErrorStatus.
		        if (0==command.getStatus()) {
		        	System.out.println("BaseFindScu finished !!!!!!!!!");
		        	findListener.finished() ;
		        } else {
		        	System.out.println("query command.getStatus() != 0 dimse "+dimse);
		        	System.out.println("query command.getStatus() != 0 association "+association);
		        	findListener.warnErrorStatus(association, dimse) ;
		        }
		        
		    }
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
		
	}
	
	
}

/*
 * Sends DICOM files one at a time as C-STORE requests over the active association from BaseScu,
 * and serves as its own default StoreScuListener. storeFile checks the socket, then store builds
 * the request through makeCStoreRQ and invokes it. If the invoke throws, store reopens the
 * association once and retries with a rebuilt request. makeCStoreRQ creates a new
 * StoreScuDataSource per file and keeps it in a field, which storeFile returns. Log output goes to
 * the ArchiveLogMessage when one was given, otherwise to standard output.
 */
package com.lanbelor.dicom.service.scu.store;

import com.lanbelor.dicom.service.cfg.AEDataBase;
import com.lanbelor.dicom.service.scu.base.BaseScu;
import com.lanbelor.dicom.service.util.GroupedTsxInfo;
import com.lanbelor.dicom.service.util.NoPresContextException;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.net.AAssociateRQ;
import org.dcm4che.net.Association;
import org.dcm4che.net.DcmServiceException;
import org.dcm4che.net.Dimse;
import org.dcm4che.net.FutureRSP;
import org.dcm4che.net.PresContext;

public class CStoreScu extends BaseScu implements StoreScuListener{

	private GroupedTsxInfo groupedTsxInfo = null;
	private StoreScuDataSource dataSource = null;
	/**
	 * Starts as this object, whose headerParsed does nothing. A listener set later is handed to
	 * each new StoreScuDataSource, and null makes it skip the callback.
	 */
	private StoreScuListener listener = this;
	private ArchiveLogMessage log;
	
	public CStoreScu(GroupedTsxInfo groupedTsxInfo)
	{
		this.groupedTsxInfo = groupedTsxInfo;
	}
	
	public CStoreScu(GroupedTsxInfo groupedTsxInfo, ArchiveLogMessage log)
	{
		this.groupedTsxInfo = groupedTsxInfo;
		this.log = log;
	}
	

	
	public StoreScuDataSource storeFile(File file) throws Exception
	{
		long start = System.currentTimeMillis();
		log("CStoreScu start send Instance ... iuid >" + file.getAbsolutePath());
		// A closed socket fails here at once instead of going through store's reopen path.
		if (actAssoc.getAssociation().getSocket().isClosed())
		{
			throw new Exception("Connection is closed ....\n isConnected() >" + actAssoc.getAssociation().getSocket().isConnected() + ""
																			+ " isClosed() >" + actAssoc.getAssociation().getSocket().isClosed());
		}
		
		store(file);
		
		log("CStoreScu instance ... iuid >" + file.getName() + " in >" + (System.currentTimeMillis() - start));
		
		// This is the data source built for the last request, so after a retry it is the second
		// one.
		return dataSource;

	}
	
	private void reOpenAssoc() throws Exception
	{
		// Reopening reuses the settings kept from the earlier open. Only state 1 is treated as
		// reopenable, and every other state throws.
		if (actAssoc.getAssociation().getState() == 1)
		{
			warn(" ??? CStoreScu Connection closed ????");
			warn("CStoreScu try openAssociation again ... ");
			open(aeData, calling, connectSettings, socketFac);
			return;
		}
		throw new Exception("CStoreScu actAssoc.getAssociation().status != 1 unable to reOpen !!");
	}
	
	private void store(File f) throws Exception
	{
		Dimse dim = makeCStoreRQ(f);
		FutureRSP fRsp = null;
		try {
			fRsp = actAssoc.invoke(dim);
		}catch(Exception e)
		{
			err("Error by assoc invoke ??? try to reopen !!! ", e);
			try {
				reOpenAssoc();
				// The request is rebuilt so that its presentation context ID and message ID come
				// from the new association, and the file is opened and parsed again.
				dim = makeCStoreRQ(f);
				fRsp = actAssoc.invoke(dim);
			} catch (Exception ee) 
			{
				throw ee;
			}
		}
		// A zero status is success. Any other status throws with the response's 0x902 string, and
		// no retry is made.
		int status = fRsp.get().getCommand().getStatus();
		if (status == 0)
		{
			log("CStoreScu sendInstance FutureRSP status IS success !!!");
		}
		else throw new Exception("sendInstance FutureRSP status NOT success !!!" + fRsp.get().getCommand().getString(0x902));
	}
	
	private Dimse makeCStoreRQ(File f) throws NoPresContextException, Exception
	{
		Association ass = actAssoc.getAssociation();
		// Creating the data source parses the file header and calls the listener's headerParsed
		// before any context is chosen.
		dataSource = new StoreScuDataSource(f, connectSettings, listener);
		String tsx = dataSource.getTsUId();
		PresContext presCtx = null;
		if (tsx != null)
		{
			presCtx = ass.getAcceptedPresContext(dataSource.getSopClassUId(), tsx);
		}
		
		// fall back to Explicit VR Little Endian, then Implicit VR Little Endian
		if (presCtx == null) {
			presCtx = ass.getAcceptedPresContext(dataSource.getSopClassUId(), "1.2.840.10008.1.2.1");
			if (presCtx == null) {
				presCtx = ass.getAcceptedPresContext(dataSource.getSopClassUId(), "1.2.840.10008.1.2");
				if (presCtx == null) {
					throw new NoPresContextException("Presentation Ctx not accepted");
				}
			}
		}
		
		Command storeRqCmd = of.newCommand();
		storeRqCmd.initCStoreRQ(ass.nextMsgID(), dataSource.getSopClassUId(), dataSource.getSopInstUId(), 0);
		return af.newDimse(presCtx.pcid(), storeRqCmd, dataSource);
	}
	
	@Override
	protected AAssociateRQ createAAssociateRQ(AEDataBase aeData, String calling) throws DcmServiceException 
	{
		AAssociateRQ rq = af.newAAssociateRQ();	
		rq.setCalledAET(aeData.getAet());
		rq.setCallingAET(calling);
		
		// Keys are SOP class UIDs, each mapped to a map whose keys are transfer syntax UIDs; those
		// inner values are not read here.
		HashMap mapClassTsxUid = groupedTsxInfo.getMapClassUids();
		Iterator it = mapClassTsxUid.keySet().iterator();		
		while(it.hasNext())
		{
			String cuid = it.next().toString();

			//add Implicit VR Little Endian first
			rq.addPresContext(af.newPresContext(rq.nextPCID(), cuid, new String[] {"1.2.840.10008.1.2"}));
			//add Explicit VR Little Endian
			rq.addPresContext(af.newPresContext(rq.nextPCID(), cuid, new String[] {"1.2.840.10008.1.2.1"}));

			HashMap mapTsx = (HashMap) mapClassTsxUid.get(cuid);
			//add TransferSyntaxUIDS
			Iterator itTsx = mapTsx.keySet().iterator();
			while(itTsx.hasNext())
			{
				String tsx = itTsx.next().toString();
				// Each syntax for which isNativeLittleEndianTS is false gets its own context, so a
				// class with one such syntax yields three contexts in all.
				if (!isNativeLittleEndianTS(tsx))
				{
					rq.addPresContext(af.newPresContext(rq.nextPCID(), cuid, new String[] {tsx}));
				}
			}
		}	
		return rq;
	}
	
	public void err(String s, Exception e)
	{
		// Without a log, the message goes to standard output and the stack trace to standard
		// error.
		if (log == null) 
		{
			System.out.println(s);
			e.printStackTrace();
		}
		else log.addError(s, e);
	}

	public void log(String s)
	{
		if (log == null) System.out.println(s);
		else log.addInfo(s);
	}
	
	public void warn(String s)
	{
		if (log == null) System.out.println(s);
		else log.addWarn(s);
	}

	@Override
	public void headerParsed(Dataset ds) throws Exception {
	}

	public StoreScuListener getListener() {
		return listener;
	}

	public void setListener(StoreScuListener listener) {
		this.listener = listener;
	}
	
	

}

/*
 * Runs one XDS stored query for a patient on its own thread and lets another thread wait for the
 * result. The constructor stores the query inputs and creates a LockObject named after the patient
 * ID with a 300000 ms limit. run calls XDSConsConnector.queryXDS and releases the lock in finally
 * whether the query succeeded or failed. getThreadedSQResult waits on that lock and then returns
 * the patient content. Failures, timeouts and XCA partial errors are not thrown to the waiting
 * caller but kept for getThreadedExc and getPartialErrors.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.worker;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsConsMapper;
import com.lanbelor.ehr.base.plugin.xdsCons.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsCons.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.exception.EhrXdsPartErrorException;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.PartialError;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.util.LockObject;

import java.util.ArrayList;
import java.util.List;

public class XdsSQThread extends Thread {

	private XdsQualifiedQuery _storedQ = null;
	private String _xdsQImpl = null;
	private XdsAuditParameter _ap;
	private Transaction _t;
	private PatientContentClientDto _patContent = null;
	private String _xdsPatId = null;
	private Exception _threadedExc = null;
	private ArrayList<XdsQPartialError> _partialErrors = null;
	private LockObject _lock = null;
	private EhrXdsDocValidator _docValidator = null;
	private XdsQArgs _qArgs = null;

	
	public XdsSQThread(
		XdsQualifiedQuery storedQ,
		String xdsPatId,
		String xdsQImpl,
		XdsQArgs qArgs,
		XdsAuditParameter ap,
		EhrXdsDocValidator docValidator,
		Transaction t
	) throws Exception{
		_storedQ = storedQ;
		_xdsPatId = xdsPatId;
		_xdsQImpl = xdsQImpl;
		_ap = ap;
		_t = t;
		_docValidator = docValidator;
		// lock is auto released after 5 min
		_lock = new LockObject("XdsSQThread_"+_xdsPatId, 300000);
		_qArgs = qArgs;
	}
	
	

	/**
	 * If a result or an error already exists, it returns at once without waiting. Otherwise it
	 * waits on the lock. If the lock was auto-released and no content arrived, an XDSSQ_TIMEOUT
	 * EhrException is stored for getThreadedExc and null is returned instead of thrown.
	 */
	public PatientContentClientDto getThreadedSQResult() throws Exception{
		
		if (_patContent == null && _threadedExc == null){
			_t.addFine( "XdsSQThread.getThreadedSQResult: lockAndWait start ...");
			long start = System.currentTimeMillis();
			_lock.lockAndWait();
			_t.addFine( "XdsSQThread.getThreadedSQResult: lockAndWait end ... lock.isAutoReleased()= "+_lock.isAutoReleased()+", after "+(System.currentTimeMillis()-start));
			if (_patContent == null && _lock.isAutoReleased()) _threadedExc = new EhrException(EhrExceptionCode.XDSCONS,"XDSSQ_TIMEOUT");
			return _patContent;
		}else{
			_t.addFine( "XdsSQThread.getThreadedSQResult: PatientContent != null before lockAndWait ??? return PatientContent ...");
			return _patContent;
		}
		
	}
	
	
	/**
	 * Any exception from the query, including the partial-error one, is stored and logged rather
	 * than propagated. The finally block releases the lock on every path, so a waiter in
	 * getThreadedSQResult is not left waiting for the timeout.
	 */
	public void run(){
		try{
			_queryPatContent();
		}catch(Exception e){
			_threadedExc=e;
			_t.addError( "XdsSQThread.run: _queryPatContent() had an ERROR: "+e.getMessage(),e);
		}finally{
			long start = System.currentTimeMillis();
			_lock.releaseLock();
			_t.addFine( "XdsSQThread.run: releaseLock after "+(System.currentTimeMillis()-start));
		}
	}
	
	private void _queryPatContent() throws Exception{
		
		long startAll = System.currentTimeMillis();
		
		_t.addInfo( "XdsSQThread._queryPatContent: with xdsPatId= "+_xdsPatId);
		// _patContent is assigned before the partial-error check. So when XCA reports partial
		// errors, the caller gets both the content and an EhrXdsPartErrorException from
		// getThreadedExc.
		_patContent = XDSConsConnector.queryXDS(
			_storedQ,
			_ap,
			_xdsPatId,
			_qArgs,
			_xdsQImpl,
			_docValidator,
			_t
		);
				
		_t.addInfo( "XdsSQThread._queryPatContent: done in "+(System.currentTimeMillis()-startAll));
		List<PartialError> partE = _storedQ.getPartialSuccessErrorList();
		if (partE != null && partE.size() > 0){
			_t.addWarn( "XdsSQThread._queryPatContent: found "+partE.size()+" PartialErrors from XCA ");
		 	// Partial errors are mapped to XdsQPartialError for getPartialErrors before the
		 	// exception is thrown. A null or empty list from the query leaves _partialErrors null.
		 	_partialErrors = EhrXdsConsMapper.mapPartialErrors(partE);
		 	throw new EhrXdsPartErrorException(EhrExceptionCode.XDSCONS,"XCA_PARTIAL_ERROR_FOUND");
		}
	
	}

	public XdsQualifiedQuery getStoredQ() {
		return _storedQ;
	}
	public void setStoredQ(XdsQualifiedQuery storedQ) {
		_storedQ = storedQ;
	}
	public String getXdsPatId() {
		return _xdsPatId;
	}
	/**
	 * Changing the patient ID after construction does not rename the lock, which keeps the ID
	 * given to the constructor.
	 */
	public void setXdsPatId(String xdsPatId) {
		_xdsPatId = xdsPatId;
	}
	public Exception getThreadedExc() {
		return _threadedExc;
	}
	public ArrayList<XdsQPartialError> getPartialErrors() {
		return _partialErrors;
	}
}

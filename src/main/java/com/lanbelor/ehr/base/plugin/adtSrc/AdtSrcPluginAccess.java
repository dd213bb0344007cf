package com.lanbelor.ehr.base.plugin.adtSrc;

import com.lanbelor.ehr.base.plugin.EhrBasePluginAccess;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtInfoRsp;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtPidReq;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrAdtReportReq;
import com.lanbelor.ehr.base.plugin.adtSrc.data.EhrMergePatientReq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatIdRsp;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRq;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.melvitro.archive.log.transaction.Transaction;

/**
 * @brief	Provider Patient Master Access Interface for EHR
 *  	
 */

public interface AdtSrcPluginAccess extends EhrBasePluginAccess
{

    /**
     * register patients if not already in Patient Master (PDQ server)
     * set 'isIdentified = false', if patient is not in PDQ server (even) after requery
     * This API here can do 2 different things in dependency of PDQ requery flag:
     * 1. just a real Flag, i.e. flag his patient if not in PDQ server
     * 2. create (insert) the patient in (on) PDQ Server, have requery prepared 
     * 
     * @param rq - Request
     * @param t - Transaction
     * @return Response
     */
    EhrPatientRsp flagPatient(EhrPatientRq rq, Transaction t) throws EhrException; 

	/**
     * Creates Patient in Provider Patient Master
     * 
     * @param rq - Request
     * @return Response
     */
	EhrPatientRsp insertPatient(EhrPatientRq rq) throws EhrException; 
	
    /**
     * update patient in PPM. A new LAN PatId will be created, if provided, all others
     * WAN Ids will be added based on the patient posted with the request
     * 
     * @param rq - Request
     * @return Response
     */
    EhrPatientRsp updatePatient(EhrPatientRq rq) throws EhrException;
    
    /**
     * update patient in PPM. A new LAN PatId will be created, and all others
     * WAN Ids will be added based on the patient posted with the request
     * 
     * @param rq - Request
     * @param t - Transaction
     * @return Response
     */
    EhrPatientRsp updatePatient(EhrPatientRq rq, Transaction t) throws EhrException;
    
    /**
     * Merge patients
     * 
     * @param rq - Request
     * @return Response
     */
    EhrPatientRsp mergePatient(EhrMergePatientReq rq) throws EhrException; 
    
    /**
     * delete patients
     * 
     * @param rq - Request
     * @return Response
     */
    EhrPatientRsp deletePatient(EhrPatientRq rq) throws EhrException;
    
    /**
     * Query Prov ADT service to add new WAN PIDs
     * 
     * @param rq - Request
     * @return Response
     * @see EhrAdtPidReq
     * @see EhrPatIdRsp
     */
	EhrPatIdRsp createPIDs(EhrAdtPidReq rq) throws EhrException; 

    /**
     * Get a Local PatId from Prov ADT service
     * 
     * @return Response
     * @see EhrPatIdRsp
     */
    EhrPatIdRsp createLocalPID() throws EhrException;

    /**
     * Get a Local PatId from Prov ADT service
     *
     * @param t - Transaction
     * @return Response
     * @see EhrPatIdRsp
     */
    EhrPatIdRsp createLocalPID(Transaction t) throws EhrException;

    /**
     * Get a local XDS PatId from Prov ADT service
     *
     * @return Response
     * @see EhrPatIdRsp
     */
    EhrPatIdRsp createLocalXDSPID() throws EhrException;

	
    /**
     * Get a local XDS PatId from Prov ADT service
     *
     * @param t - Transaction
     * @return Response
     * @see EhrPatIdRsp
     */
    EhrPatIdRsp createLocalXDSPID(Transaction t) throws EhrException;


	/**
     * Read Provider side config, i.e. added/removed/kept patient domains
     * 
     * @return Response
     */
	EhrAdtInfoRsp getAdtInfo() throws EhrException;   
	
	/**
     * Create adt report based on templates
     * 
     * @param rq - Request
     * @return Response
     */
	ReportRsp createReport(EhrAdtReportReq rq) throws EhrException;  
}

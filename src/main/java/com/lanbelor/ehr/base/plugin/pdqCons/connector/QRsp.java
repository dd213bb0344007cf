/*
 * Pairs a patient result array with a query error; both stay null until set. The setter stores the
 * caller's array itself, not a copy.
 */
package com.lanbelor.ehr.base.plugin.pdqCons.connector;

import com.lanbelor.ehr.base.common.patient.QueryError;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;

public class QRsp {
	
	private EhrPatientClientDto patients[] = null;
	private QueryError queryError = null;
	//Getter
	public EhrPatientClientDto[] getPatients() {
		return patients;
	}
	//Setter
	public void setPatients(EhrPatientClientDto[] cl_Result) 
	{
		this.patients = cl_Result;
	}
	
	public QueryError getQueryError() {
		return queryError;
	}
	
	public void setQueryError(QueryError queryError) {
		this.queryError = queryError;
	}

}

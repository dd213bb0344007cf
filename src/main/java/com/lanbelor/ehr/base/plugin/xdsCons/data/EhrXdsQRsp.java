/*
 * Query response holding the patient content found and an optional list of partial errors, each
 * set through a constructor or a setter. toString renders the base response text, then the
 * content, then the partial errors one per line.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;

import java.util.ArrayList;
import java.util.Iterator;

public class EhrXdsQRsp
extends EhrResponseBase
{

// ===Class-Properties========================================================
	private static final long serialVersionUID = -4364086316358918074L;

// ===Instance-Properties=====================================================
	private PatientContentClientDto _rspData = null;
	/**
	 * Null until setPartialErros is called. A null list and an empty list both print " empty" in
	 * toString.
	 */
	private ArrayList< XdsQPartialError > _partialErros = null;

// ===Constructors============================================================
	public EhrXdsQRsp()
	{
// empty constructor for use as server entry class
	}

	public EhrXdsQRsp( TransactionTimer rspInfo )
	{
		super(rspInfo);
	}

	public EhrXdsQRsp( TransactionTimer rspInfo, PatientContentClientDto rspData )
	{
		super(rspInfo);
		_rspData = rspData;
	}

	public String toString()
	{
		StringBuffer sb = toStringBaseResponse(this.getClass());
		// String.valueOf prints "null" rather than throwing when no content is set.
		sb.append(String.valueOf(_rspData));
		sb.append("\n");
	    // The header has no trailing newline. With two errors, the first error's text follows the
	    // header on the same line and the second error starts its own line.
	    sb.append( "*** Partial Errors ***");
		if ((_partialErros != null) && (_partialErros.size()>0))
		{
			Iterator< XdsQPartialError > it = _partialErros.iterator();
			while (it.hasNext()) 
			{
				sb.append(it.next().toString()+"\n");
			}
		}
		else
		{
			sb.append(" empty");
			sb.append("\n");
		}
		sb.append("\n" );
		return ( sb.toString() );
	}

	public void setResponseData( PatientContentClientDto rspData)
	{
		_rspData = rspData;
	}

	public PatientContentClientDto getResponseData()
	{
		return _rspData;
	}
	public void setPartialErros( ArrayList< XdsQPartialError > partialErros)
	{
		_partialErros = partialErros;
	}

	public ArrayList< XdsQPartialError > getPartialErros()
	{
		return _partialErros;
	}
	
}

/*
 * Request for renderCda, carrying the document as a stream and the class code that selects the
 * style sheet.
 */
package com.lanbelor.ehr.base.plugin.cdaTransform.data;

import com.lanbelor.ehr.shared.transfer.base.EhrRequestBase;

import java.io.InputStream;

/**
 * A CDA document to render, with its class code.
 */
public class CdaRenderRq extends EhrRequestBase
{
	private static final long	serialVersionUID	= 2216418839519016705L;

	/**
	 * Transient: the stream is not serialized, so a request that was serialized and read back has
	 * a null document.
	 */
	private transient InputStream	_cda		= null;
	/**
	 * Null means the default style sheet is used.
	 */
	private String				_classCode	= null;

	public InputStream getCda()
	{
		return _cda;
	}
	public void setCda(InputStream cda)
	{
		_cda = cda;
	}

	public String getClassCode()
	{
		return _classCode;
	}
	public void setClassCode(String classCode)
	{
		_classCode = classCode;
	}
}

/*
 * Response filled through setters after construction. The PDF bytes and the loader URI stay null
 * until set, and the byte array is kept and returned as given.
 */
package com.lanbelor.ehr.base.plugin.pap.data;


/**
 * The printed consent: the PDF and its loader URI in the session data store.
 */
public class EhrPapPrintRsp implements java.io.Serializable
{
	private static final long serialVersionUID = 1L;

	private byte[] _pdf;
	private String _loaderURI;

	public EhrPapPrintRsp()
	{
	}

	public byte[] getPdf()
	{
		return _pdf;
	}

	public void setPdf(byte[] pdf)
	{
		_pdf = pdf;
	}

	public String getLoaderURI()
	{
		return _loaderURI;
	}

	public void setLoaderURI(String loaderURI)
	{
		_loaderURI = loaderURI;
	}
}

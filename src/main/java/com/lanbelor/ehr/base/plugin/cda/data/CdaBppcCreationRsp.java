/*
 * Holds the result of createBPPC, keeping the document bytes and the format code as passed to the
 * constructor.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

/**
 * The BPPC document made (CDA, as bytes) and its XDS format code.
 */
public class CdaBppcCreationRsp
{
	private byte[] _cda;
	private String _formatCode;

	public CdaBppcCreationRsp(byte[] cda, String formatCode)
	{
		_cda = cda;
		_formatCode = formatCode;
	}

	/**
	 * The array itself is returned, so writing to it changes this response.
	 */
	public byte[] getCda()
	{
		return _cda;
	}

	public String getFormatCode()
	{
		return _formatCode;
	}
}

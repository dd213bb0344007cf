/*
 * Result of a report run: the file name to offer and the rendered report bytes.
 */
package com.lanbelor.ehr.base.plugin.reporting.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;

/**
 * A report made by the reporting plug-in: its file name and content.
 */
public class ReportRsp extends EhrResponseBase
{
	private static final long	serialVersionUID	= 2716093540364473121L;

	private String				_fileName;
	private byte[]				_report;

	//---
	public ReportRsp(String fileName, byte[] report)
	{
		_fileName = fileName;
		// The byte array is stored as given, so the caller and this response share it.
		_report = report;
	}

	public String getFileName() { return _fileName; }
	public byte[] getReport() { return _report; }
}

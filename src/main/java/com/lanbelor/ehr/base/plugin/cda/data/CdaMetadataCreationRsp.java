/*
 * Holds the result of createCdaMetadata: the XDS submission made, kept and returned as it was
 * passed to the constructor.
 */
package com.lanbelor.ehr.base.plugin.cda.data;

import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;

/**
 * The XDS submission (document and its metadata) made for a CDA document.
 */
public class CdaMetadataCreationRsp
{
	private SourceSubmissionClientDto _srcSubmission;

	public CdaMetadataCreationRsp(SourceSubmissionClientDto srcSubmission)
	{
		_srcSubmission = srcSubmission;
	}

	public SourceSubmissionClientDto getSrcSubmission()
	{
		return _srcSubmission;
	}
}

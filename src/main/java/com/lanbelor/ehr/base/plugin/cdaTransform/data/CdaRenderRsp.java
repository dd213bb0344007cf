/*
 * Response of renderCda. The transaction timer goes to the base response. The MIME type tells how
 * to read the stream: "text/html" after a transform, or "text/xml" when the input is passed
 * through.
 */
package com.lanbelor.ehr.base.plugin.cdaTransform.data;

import com.lanbelor.ehr.shared.transfer.base.EhrResponseBase;
import com.melvitro.archive.log.transaction.TransactionTimer;

import java.io.InputStream;

/**
 * The rendered document and its mime type.
 */
public class CdaRenderRsp extends EhrResponseBase
{
	private static final long	serialVersionUID	= -6031735412285712154L;

	private String					_mimeType;
	/**
	 * Transient, so if the response is serialized the stream is lost and only the MIME type
	 * remains.
	 */
	private transient InputStream	_transformedCdaStream;

	public CdaRenderRsp(TransactionTimer rspInfo, String mimeType, InputStream transformedCdaStream)
	{
		super(rspInfo);
		_mimeType = mimeType;
		_transformedCdaStream = transformedCdaStream;
	}

	public String getMimeType()
	{
		return _mimeType;
	}

	public InputStream getTransformedCdaStream()
	{
		return _transformedCdaStream;
	}
}

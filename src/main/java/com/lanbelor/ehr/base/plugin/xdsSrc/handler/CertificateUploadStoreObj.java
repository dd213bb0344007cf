/*
 * Turns an uploaded certificate request into a form that can be kept in the data store. The
 * constructor drains the certificate and signature streams into byte arrays and clears them on the
 * request, so the stored request holds no open stream. getRq() rebuilds both streams from the
 * arrays each time it is called.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.handler;

import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadRequest;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.io.UncheckedIOException;

/**
 * An uploaded certificate (and signature key) request kept in the data store: the streams are
 * read into bytes, and every getRq() hands them out as fresh streams.
 */
public class CertificateUploadStoreObj implements Serializable
{
	private static final long			serialVersionUID	= -1981442210838519473L;

	private final XdsCertificateUploadRequest	_rq;
	private final byte[]						_certificate;
	private final byte[]						_signature;

	/** The second argument is not used. */
	public CertificateUploadStoreObj(XdsCertificateUploadRequest rq, Object unused)
	{
		// Read before the streams are cleared on the request; a null stream stays null, so getRq()
		// hands out null again for it.
		_certificate = bytes(rq.getCertificateInputStream());
		_signature = bytes(rq.getSignatureInputStream());
		rq.setCertificateInputStream(null);
		rq.setSignatureInputStream(null);
		_rq = rq;
	}

	public XdsCertificateUploadRequest getRq()
	{
		// A new ByteArrayInputStream on every call starts at byte 0, so each caller reads the
		// whole certificate even if an earlier caller drained its stream. The same request object
		// is returned each time, and its streams are replaced.
		_rq.setCertificateInputStream(_certificate == null ? null : new ByteArrayInputStream(_certificate));
		_rq.setSignatureInputStream(_signature == null ? null : new ByteArrayInputStream(_signature));
		return _rq;
	}

	private static byte[] bytes(InputStream in)
	{
		if (in == null)
			return null;
		try
		{
			// Reads the stream to its end without closing it.
			return in.readAllBytes();
		}
		catch (IOException e)
		{
			// Rethrown unchecked so the constructor needs no throws clause; DENEncryptHandler
			// wraps it as an XDSSRC EhrException.
			throw new UncheckedIOException(e);
		}
	}
}

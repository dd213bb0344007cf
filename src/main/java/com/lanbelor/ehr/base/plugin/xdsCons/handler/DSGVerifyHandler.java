/*
 * Verifies an XML signature document fetched through the XDS consumer plug-in, in two independent
 * requests. Both paths start from _context, which retrieves the signature's bytes via _retrieve,
 * parses them and builds a validation context keyed to the first certificate in the signature's
 * KeyInfo. The integrity path then checks only the SignatureValue over SignedInfo. The unmodified
 * path installs a URI dereferencer that swaps each reference naming a signed document for that
 * document's freshly retrieved bytes, then validates those references and any Manifest references.
 * Each request runs through an SHandlerExecRspRq whose exec receives the request and a Transaction
 * that collects log lines and the response's timer.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureIntegrityVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.license.ihe.Profile;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.xml.crypto.AlgorithmMethod;
import javax.xml.crypto.KeySelector;
import javax.xml.crypto.KeySelectorException;
import javax.xml.crypto.KeySelectorResult;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.URIDereferencer;
import javax.xml.crypto.XMLCryptoContext;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLObject;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMValidateContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * Checks document signatures (DSG) found in XDS: the signature value against the certificate the
 * signature carries (integrity), and the digests of the signed documents, retrieved again, against
 * the signed ones (unmodified).
 */
public class DSGVerifyHandler extends EhrBasePluginHandler<XdsConsPluginCfg>
{
	/**
	 * Returned by getHandlerName and used as the timer child label of both responses.
	 */
	public final static String	HANDLER_NAME	= "DSGVerifyHandler";

	//---
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	@Override
	protected Profile getLicenseProfile()
	{
		return Profile.DSG;
	}

	//---
	private SHandlerExecRspRq<EhrXdsSignatureIntegrityVerificationRsp, EhrXdsSignatureIntegrityVerificationReq>	_integrityExec	= new SHandlerExecRspRq<EhrXdsSignatureIntegrityVerificationRsp, EhrXdsSignatureIntegrityVerificationReq>(
	        new SExecPlanSessionRqValidation(this, "verifySignatureIntegrity"))
	{
		@Override
		protected EhrXdsSignatureIntegrityVerificationRsp exec(EhrXdsSignatureIntegrityVerificationReq rq, Transaction t) throws Exception
		{
			// The context is built anew per request, so the signature document is retrieved and
			// parsed again on every call.
			DOMValidateContext ctx = _context(rq.getSignature(), t);
			// Unmarshalling reads the Signature element chosen in _context; a malformed one throws
			// here and leaves exec with an exception instead of a false result.
			XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
			// Only the SignatureValue over SignedInfo is checked; reference digests are left to
			// the unmodified path, so a true result says nothing about the signed documents'
			// content.
			boolean valid = sig.getSignatureValue().validate(ctx);
			t.addInfo("DSGVerifyHandler.verifySignatureIntegrity: " + valid);
			// A false result carries the reason code SIGNATURE_VALUE_INVALID, a true one carries
			// null.
			return new EhrXdsSignatureIntegrityVerificationRsp(t.addTimerChild(HANDLER_NAME), valid, valid ? null : "SIGNATURE_VALUE_INVALID");
		}
	};

	private SHandlerExecRspRq<EhrXdsSignatureUnmodifiedVerificationRsp, EhrXdsSignatureUnmodifiedVerificationReq>	_unmodifiedExec	= new SHandlerExecRspRq<EhrXdsSignatureUnmodifiedVerificationRsp, EhrXdsSignatureUnmodifiedVerificationReq>(
	        new SExecPlanSessionRqValidation(this, "verifySignatureUnmodified"))
	{
		@Override
		protected EhrXdsSignatureUnmodifiedVerificationRsp exec(final EhrXdsSignatureUnmodifiedVerificationReq rq, final Transaction t) throws Exception
		{
			DOMValidateContext ctx = _context(rq.getSignature(), t);
			// The existing dereferencer, or the DOM factory's default, is kept so that URIs naming
			// no signed document still resolve the usual way.
			final URIDereferencer def = ctx.getURIDereferencer() != null ? ctx.getURIDereferencer()
			        : XMLSignatureFactory.getInstance("DOM").getURIDereferencer();
			ctx.setURIDereferencer((uriRef, c) -> {
				// Matching is by unique id, so a reference resolves to the repository copy of that
				// document, not to anything inside the signature file.
				DocumentClientDto doc = _signed(rq.getSignedDocuments(), uriRef.getURI());
				if (doc == null)
					return def.dereference(uriRef, c);
				try
				{
					// Nothing is cached: each dereference retrieves the document again, so a
					// document referenced twice is fetched twice.
					return new OctetStreamData(new ByteArrayInputStream(_retrieve(doc, t)));
				}
				catch (Exception e)
				{
					// Retrieve failures are wrapped as URIReferenceException, the only checked
					// exception the dereferencer interface allows.
					throw new javax.xml.crypto.URIReferenceException(e);
				}
			});
			XMLSignature sig = XMLSignatureFactory.getInstance("DOM").unmarshalXMLSignature(ctx);
			// the documents are referenced by SignedInfo, or (DSG) by a Manifest that SignedInfo references
			List<Object> refs = new ArrayList<Object>(sig.getSignedInfo().getReferences());
			// Manifests are collected from every object of the signature, whatever their position
			// in the object's content.
			for (Object o : sig.getObjects())
				for (Object c : ((XMLObject) o).getContent())
					if (c instanceof Manifest)
						refs.addAll(((Manifest) c).getReferences());
			for (Object o : refs)
			{
				Reference ref = (Reference) o;
				// a manifest's reference too, so that its document digests are the signed ones
				if ((_signed(rq.getSignedDocuments(), ref.getURI()) != null || Manifest.TYPE.equals(ref.getType())) && !ref.validate(ctx))
				{
					t.addWarn("DSGVerifyHandler.verifySignatureUnmodified: changed " + ref.getURI());
					// The reason carries the failing URI, e.g. DOCUMENT_MODIFIED urn:oid:1.2.3
					// when the retrieved bytes of that document no longer match its signed digest.
					return new EhrXdsSignatureUnmodifiedVerificationRsp(t.addTimerChild(HANDLER_NAME), false, "DOCUMENT_MODIFIED " + ref.getURI());
				}
			}
			// Also reached when no reference matched a signed document at all, since nothing was
			// then validated.
			return new EhrXdsSignatureUnmodifiedVerificationRsp(t.addTimerChild(HANDLER_NAME), true, null);
		}
	};

	//---
	public EhrXdsSignatureIntegrityVerificationRsp verifySignatureIntegrity(EhrXdsSignatureIntegrityVerificationReq rq) throws EhrException
	{
		return _integrityExec.execBase(rq, null);
	}

	public EhrXdsSignatureUnmodifiedVerificationRsp verifySignatureUnmodified(EhrXdsSignatureUnmodifiedVerificationReq rq) throws EhrException
	{
		return _unmodifiedExec.execBase(rq, null);
	}

	//---
	/**
	 * The signature document, retrieved and read, with the key of the certificate in its key info.
	 */
	private DOMValidateContext _context(DocumentClientDto signature, Transaction t) throws Exception
	{
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Namespace awareness is needed for getElementsByTagNameNS and the signature API; external
		// entities, external DTDs and XInclude are switched off so parsing reads only the
		// retrieved bytes.
		dbf.setNamespaceAware(true);
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(_retrieve(signature, t)));
		// Only the first Signature element in document order is used; any further ones are
		// ignored.
		NodeList nl = doc.getElementsByTagNameNS(XMLSignature.XMLNS, "Signature");
		if (nl.getLength() == 0)
			throw new Exception("NO_SIGNATURE_IN_DOCUMENT " + signature.getUniqueId());
		// The key selector ignores purpose and algorithm and takes the public key of the first
		// X509Certificate in the first X509Data entry that holds one; other KeyInfo forms are not
		// looked at, and finding none gives NO_CERTIFICATE_IN_SIGNATURE.
		DOMValidateContext ctx = new DOMValidateContext(new KeySelector()
		{
			@Override
			public KeySelectorResult select(KeyInfo keyInfo, Purpose purpose, AlgorithmMethod method, XMLCryptoContext context) throws KeySelectorException
			{
				if (keyInfo != null)
				{
					for (Object o : keyInfo.getContent())
					{
						if (o instanceof X509Data)
						{
							for (Object c : ((X509Data) o).getContent())
							{
								if (c instanceof X509Certificate)
								{
									final Key key = ((X509Certificate) c).getPublicKey();
									// A lambda is enough because KeySelectorResult has the single
									// method getKey.
									return () -> key;
								}
							}
						}
					}
				}
				throw new KeySelectorException("NO_CERTIFICATE_IN_SIGNATURE");
			}
		}, nl.item(0));
		ctx.setProperty("org.jcp.xml.dsig.secureValidation", Boolean.FALSE);
		return ctx;
	}

	/**
	 * The signed document a reference URI names (its unique id, bare or as urn:oid).
	 */
	private static DocumentClientDto _signed(List<DocumentClientDto> docs, String uri)
	{
		// A null list or URI matches nothing, which the dereferencer above treats as a case for
		// the default dereferencer.
		if (docs == null || uri == null)
			return null;
		for (DocumentClientDto d : docs)
		{
			// Both forms match, e.g. a reference URI of 1.2.3 or of urn:oid:1.2.3 matches a
			// document whose unique id is 1.2.3; the first match in list order wins.
			if (uri.equals(d.getUniqueId()) || uri.equals("urn:oid:" + d.getUniqueId()))
				return d;
		}
		return null;
	}

	/**
	 * The bytes of a document, retrieved through the session's XDS consumer.
	 */
	private byte[] _retrieve(DocumentClientDto doc, Transaction t) throws Exception
	{
		// The bytes are read back only after retrieveDocument returns, so this relies on the
		// listener having received the whole document stream by then; loadImage stays empty
		// because only a document is asked for.
		final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		((XdsConsPluginAccess) getSession().getPluginAccess("XdsConsPlugin")).retrieveDocument(new EhrXdsRetrReq(doc), new EhrXdsRetrieveListener()
		{
			public void loadDocument(InputStream docStream) throws Exception
			{
				docStream.transferTo(bytes);
			}

			public void loadImage(InputStream imageStream)
			{
			}
		}, t);
		return bytes.toByteArray();
	}
}

/*
 * Reads an encrypted object from the session data store, decrypts it with the key material in an
 * XdsDecryptRequest, and stores the decrypted result under a new store id. Three exec objects back
 * the public methods. The report path returns a loader URI, the DICOM path returns the new store
 * id, and the third path returns stored bytes under an id from an earlier call. _read and _store
 * wrap the data store plugin; _decrypt parses the XML and uses _key to build the key.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIDecryptedRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsDecryptRequest;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.security.Key;
import java.security.KeyStore;

import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.encryption.XMLCipher;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Decrypts a document or DICOM object (XML Encryption, DEN) that was retrieved encrypted into the
 * session's data store, with the key uploaded for it: a symmetric AES key file (SYMMETRIC) or the
 * private key of a Java key store (JKS CRYPT) that unwraps the encrypted key. The decrypted result
 * is stored again and named by its loader URI or store id.
 */
public class DENDecryptHandler extends EhrBasePluginHandler<XdsConsPluginCfg>
{
	/**
	 * Also names the timer child each exec adds to the transaction.
	 */
	public final static String	HANDLER_NAME	= "DENDecryptHandler";

	/**
	 * Namespace used to find the EncryptedData element.
	 */
	private static final String	NS_XENC			= "http://www.w3.org/2001/04/xmlenc#";

	//---
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	//---
	private SHandlerExecRspRq<EhrXdsRetrRsp, XdsDecryptRequest>	_reportExec	= new SHandlerExecRspRq<EhrXdsRetrRsp, XdsDecryptRequest>(
	        new SExecPlanSessionRqValidation(this, "uploadReportDecryptCertificate"))
	{
		// The read object must be a PreRetrieveStoreObj. Its request and the new response are
		// stored again with the decrypted bytes, and the encrypted original stays under its old
		// id.
		@Override
		protected EhrXdsRetrRsp exec(XdsDecryptRequest rq, Transaction t) throws Exception
		{
			PreRetrieveStoreObj obj = (PreRetrieveStoreObj) _read(rq.getStoreId(), t);
			EhrXdsRetrRsp rsp = new EhrXdsRetrRsp(t.addTimerChild(HANDLER_NAME));
			rsp.setMimeType(obj.getRsp().getMimeType());
			String storeId = _store(new PreRetrieveStoreObj(obj.getRq(), rsp, _decrypt(obj.getDocBytes(), rq)), t);
			// Example: a new store id of "17" gives
			// "LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=17".
			rsp.setPreRetrDocLoadUri("LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=" + storeId);
			return rsp;
		}
	};

	private SHandlerExecRspRq<EhrXdsIRetrRsp, XdsDecryptRequest>	_dicomExec	= new SHandlerExecRspRq<EhrXdsIRetrRsp, XdsDecryptRequest>(
	        new SExecPlanSessionRqValidation(this, "uploadDicomDecryptCertificate"))
	{
		@Override
		protected EhrXdsIRetrRsp exec(XdsDecryptRequest rq, Transaction t) throws Exception
		{
			XdsIRetrieveStoreObj obj = (XdsIRetrieveStoreObj) _read(rq.getStoreId(), t);
			// When the stored object has no response, the new response gets null response data.
			EhrXdsIRetrRsp rsp = new EhrXdsIRetrRsp(t.addTimerChild(HANDLER_NAME), obj.getRsp() != null ? obj.getRsp().getResponseData() : null);
			// The new store id is known only after storing, so it is set on the response last.
			rsp.setStoreID(_store(new XdsIRetrieveStoreObj(obj.getRequest(), rsp, _decrypt(obj.getDocBytes(), rq)), t));
			return rsp;
		}
	};

	private SHandlerExecRspRq<EhrXdsIRetrRsp, EhrXdsIDecryptedRetrReq>	_decryptedExec	= new SHandlerExecRspRq<EhrXdsIRetrRsp, EhrXdsIDecryptedRetrReq>(
	        new SExecPlanSessionRqValidation(this, "retrieveXdsIDecryptedData"))
	{
		@Override
		protected EhrXdsIRetrRsp exec(EhrXdsIDecryptedRetrReq rq, Transaction t) throws Exception
		{
			// This path only reads; it does not decrypt. It returns whatever bytes are stored
			// under the id, such as those an earlier uploadDicomDecryptCertificate stored.
			XdsIRetrieveStoreObj obj = (XdsIRetrieveStoreObj) _read(rq.getStoreID(), t);
			EhrXdsIRetrRsp rsp = new EhrXdsIRetrRsp(t.addTimerChild(HANDLER_NAME), obj.getRsp() != null ? obj.getRsp().getResponseData() : null);
			rsp.setWadoImage(obj.getDocBytes());
			rsp.setStoreID(rq.getStoreID());
			return rsp;
		}
	};

	//---
	public EhrXdsRetrRsp uploadReportDecryptCertificate(XdsDecryptRequest rq) throws EhrException
	{
		// Each public method runs its exec object; the method name given to that object's
		// SExecPlanSessionRqValidation matches the public method.
		return _reportExec.execBase(rq, null);
	}

	public EhrXdsIRetrRsp uploadDicomDecryptCertificate(XdsDecryptRequest rq) throws EhrException
	{
		return _dicomExec.execBase(rq, null);
	}

	public EhrXdsIRetrRsp retrieveXdsIDecryptedData(EhrXdsIDecryptedRetrReq rq) throws EhrException
	{
		return _decryptedExec.execBase(rq, null);
	}

	//---
	/**
	 * The encrypted XML's content, decrypted with the request's key; an encrypted element's content
	 * gives the document, encrypted content of another type its bytes (base64 in the plain text).
	 */
	private byte[] _decrypt(byte[] encrypted, XdsDecryptRequest rq) throws Exception
	{
		// XMLCipher needs the Apache XML Security library initialised; repeated calls leave it
		// initialised.
		org.apache.xml.security.Init.init();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		// Without namespace awareness, getElementsByTagNameNS would find no EncryptedData.
		dbf.setNamespaceAware(true);
		// Parsing must not load external entities or DTDs, so the stored bytes alone decide the
		// document.
		dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
		dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		dbf.setXIncludeAware(false);
		dbf.setExpandEntityReferences(false);
		Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(encrypted));
		NodeList nl = doc.getElementsByTagNameNS(NS_XENC, "EncryptedData");
		if (nl.getLength() == 0)
			throw new EhrException(EhrExceptionCode.XDSCONS, "NOT_ENCRYPTED");
		// Only the first EncryptedData in document order is decrypted.
		Element encData = (Element) nl.item(0);
		Key key = _key(rq);
		XMLCipher cipher = XMLCipher.getInstance();
		// A symmetric key decrypts the data directly. A key store key is set as key-encryption
		// key, which unwraps the EncryptedKey that the EncryptedData carries.
		if ("SYMMETRIC".equalsIgnoreCase(rq.getCertificateType()))
		{
			cipher.init(XMLCipher.DECRYPT_MODE, key);
		}
		else
		{
			cipher.init(XMLCipher.DECRYPT_MODE, null);
			cipher.setKEK(key);
		}
		// When EncryptedData is the root, the plain bytes are returned as they are. Otherwise
		// doFinal replaces the element in the document with its plain content, and the whole
		// document is serialised.
		if (encData.getParentNode() == doc)
		{
			return cipher.decryptToByteArray(encData);
		}
		Document plain = cipher.doFinal(doc, encData);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The default transformer copies the DOM unchanged to bytes.
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(plain), new StreamResult(out));
		return out.toByteArray();
	}

	private Key _key(XdsDecryptRequest rq) throws Exception
	{
		InputStream in = rq.getCertificateInputStream();
		// This throw comes before the try, so there is no stream to close.
		if (in == null)
			throw new EhrException(EhrExceptionCode.XDSCONS, "NO_KEY_FILE");
		try
		{
			if ("SYMMETRIC".equalsIgnoreCase(rq.getCertificateType()))
			{
				// All bytes of the file become the AES key; their length is not checked here.
				return new SecretKeySpec(in.readAllBytes(), "AES");
			}
			char[] pw = rq.getCertificatePassword() == null ? new char[0] : rq.getCertificatePassword().toCharArray();
			KeyStore ks = KeyStore.getInstance("JKS");
			ks.load(in, pw);
			Key key = ks.getKey(rq.getCertificateAlias(), pw);
			// getKey gives null when the alias is absent or names no key entry.
			if (key == null)
				throw new EhrException(EhrExceptionCode.XDSCONS, "NO_KEY_FOR_ALIAS " + rq.getCertificateAlias());
			return key;
		}
		finally
		{
			// The stream is closed on every outcome after the null check, including key store
			// failures.
			in.close();
		}
	}

	private Object _read(String storeId, Transaction t) throws Exception
	{
		// The data store is reached through the session's plugin access and used in the session's
		// own area.
		DataStorePluginAccess ds = (DataStorePluginAccess) getSession().getPluginAccess("DataStorePlugin");
		SDSReadRq readRq = new SDSReadRq();
		readRq.setDataStoreArea(ds.getSessionArea());
		readRq.setStoreID(storeId);
		// A one-element array lets the anonymous listener hand the object back.
		final Object[] read = new Object[1];
		ds.readData(readRq, new SDSRetrieveListener()
		{
			public void readData(InputStream in, Object objIfNoStream) throws Exception
			{
				// Only an entry stored as an object is kept; the stream is ignored, so for a
				// streamed entry read[0] stays null and NOTHING_STORED_FOR is thrown.
				read[0] = objIfNoStream;
			}
		}, t);
		if (read[0] == null)
			throw new EhrException(EhrExceptionCode.XDSCONS, "NOTHING_STORED_FOR " + storeId);
		return read[0];
	}

	private String _store(Object obj, Transaction t) throws Exception
	{
		DataStorePluginAccess ds = (DataStorePluginAccess) getSession().getPluginAccess("DataStorePlugin");
		// Stores in the session area and returns the id the data store assigned.
		return ds.storeData(new SDSStoreRq(ds.getSessionArea(), obj, new SDSMemBehavior(new int[] { 2, 1 }), null), t).getStoreID();
	}
}

/*
 * Serves one user session's requests to the XDS consumer: stored queries across all of the
 * patient's ids, document retrieves, imaging retrieves into the session data store, WADO image
 * fetches and the hand-over of a study to a 3D viewer. Each public executor field wraps one
 * private method, and callers reach them through the getters. The query and retrieve paths share
 * the same set-up. They resolve the affinity domain configuration, pick the consumer connection
 * and attach the user's assertions for the transaction's purpose. Retrieves that must outlive the
 * call are copied into the session area of the data store plugin and are referred to by store id.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.handler;

import com.lanbelor.adapter.config.SpiritXdsConsumerConnectionCfgBase;
import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.authorization.tool.AuthorizationTool;
import com.lanbelor.ehr.base.common.xds.XdsQPartialError;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRqUsrObj;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSStoreRq;
import com.lanbelor.ehr.base.plugin.dataStore.data.store.SDSMemBehavior;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsCons.connector.XDSConsConnector;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTrigger3DRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTriggerVisualCompareReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTriggerVisualCompareRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgs;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDicom;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsGetAll;
import com.lanbelor.ehr.base.plugin.xdsCons.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.base.plugin.xdsCons.tool.XdsConsAuditTool;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.XdsSQThread;
import com.lanbelor.ehr.base.tool.EhrBaseTool;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.ehr.shared.exception.EhrXdsPartErrorException;
import com.lanbelor.license.ihe.Profile;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.query.DocumentResponse;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The XDS consumer's queries (ITI-18, through XCA where the registry is a gateway) and retrieves
 * (ITI-43; WADO for images), the retrieve in advance into the session's data store, and the hand
 * over of a study to the 3D renderer.
 */
public class XdsQueryHandler extends EhrBasePluginHandler<XdsConsPluginCfg>
{
	/**
	 * Returned by getHandlerName as this handler's name.
	 */
	public final static String	HANDLER_NAME	= "XdsQueryHandler";

	/**
	 * XML Encryption namespace; a retrieved XDS-I document counts as encrypted only when its root
	 * element is EncryptedData in exactly this namespace.
	 */
	private static final String	NS_XENC			= "http://www.w3.org/2001/04/xmlenc#";

	//---
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	@Override
	protected Profile getLicenseProfile()
	{
		// Ties the handler to the XDS_b license profile.
		return Profile.XDS_b;
	}

	//---
	private SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq>	_xdsQExec	= new SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq>(
	        new SExecPlanSessionRqValidation(this, "queryPatientContent"))
	{
		@Override
		protected EhrXdsQRsp exec(EhrXdsQArgsReq rq, Transaction t) throws Exception
		{
			return _query(rq, t);
		}
	};

	private SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener>	_xdsRetrExec	= new SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener>(
	        this, "retrieveDocument")
	{
		@Override
		protected EhrXdsRetrRsp exec(EhrXdsRetrReq rq, EhrXdsRetrieveListener l, Transaction t) throws Exception
		{
			// The document stream goes to the listener before the answer is built; the answer
			// itself carries only the mime type, not the content.
			DocumentResponse doc = _retrieve(rq, t);
			l.loadDocument(doc.getDocumentStream());
			return _retrRsp(doc, rq, t);
		}
	};

	private SHandlerExecRspRq<EhrXdsRetrRsp, EhrXdsRetrReq>	_xdsPreRetrExec	= new SHandlerExecRspRq<EhrXdsRetrRsp, EhrXdsRetrReq>(this,
	        "preRetrieveDocument")
	{
		@Override
		protected EhrXdsRetrRsp exec(EhrXdsRetrReq rq, Transaction t) throws Exception
		{
			return _preRetrieve(rq, t);
		}
	};

	private SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener>	_wadoRetrExec	= new SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener>(
	        this, "retrieveWadoImage")
	{
		@Override
		protected EhrXdsIRetrRsp exec(EhrXdsIRetrReq rq, EhrXdsRetrieveListener l, Transaction t) throws Exception
		{
			return _wado(rq, l, t);
		}
	};

	private SHandlerExecRspRq<EhrXdsIRetrRsp, EhrXdsRetrReq>	_xdsIRetrExec	= new SHandlerExecRspRq<EhrXdsIRetrRsp, EhrXdsRetrReq>(this,
	        "retrieveXdsIData")
	{
		@Override
		protected EhrXdsIRetrRsp exec(EhrXdsRetrReq rq, Transaction t) throws Exception
		{
			return _xdsIData(rq, t);
		}
	};

	private SHandlerExecRspRq<EhrTrigger3DRsp, EhrTrigger3DReq>	_trigger3D	= new SHandlerExecRspRq<EhrTrigger3DRsp, EhrTrigger3DReq>(this,
	        "trigger3DRenderer")
	{
		@Override
		protected EhrTrigger3DRsp exec(EhrTrigger3DReq rq, Transaction t) throws Exception
		{
			return _trigger3D(rq, t);
		}
	};

	//---
	public SHandlerExecRspRq<EhrXdsQRsp, EhrXdsQArgsReq> getXdsQExec()
	{
		return _xdsQExec;
	}

	public SHandlerExecRspRqUsrObj<EhrXdsRetrRsp, EhrXdsRetrReq, EhrXdsRetrieveListener> getXdsRetrExec()
	{
		return _xdsRetrExec;
	}

	public SHandlerExecRspRq<EhrXdsRetrRsp, EhrXdsRetrReq> getXdsPreRetrExec()
	{
		return _xdsPreRetrExec;
	}

	public SHandlerExecRspRqUsrObj<EhrXdsIRetrRsp, EhrXdsIRetrReq, EhrXdsRetrieveListener> getWadoRetrExec()
	{
		return _wadoRetrExec;
	}

	public SHandlerExecRspRq<EhrXdsIRetrRsp, EhrXdsRetrReq> getXdsIRetrExec()
	{
		return _xdsIRetrExec;
	}

	public SHandlerExecRspRq<EhrTrigger3DRsp, EhrTrigger3DReq> getTrigger3D()
	{
		return _trigger3D;
	}

	/**
	 * The visual compare viewer is an outside program that no setting names.
	 */
	public EhrTriggerVisualCompareRsp triggerVisualCompare(EhrTriggerVisualCompareReq rq) throws EhrException
	{
		throw new EhrException(EhrExceptionCode.XDSCONS, "VISUAL_COMPARE_NOT_CONFIGURED");
	}

	public EhrTriggerVisualCompareRsp stopVisualCompare(EhrTriggerVisualCompareReq rq) throws EhrException
	{
		throw new EhrException(EhrExceptionCode.XDSCONS, "VISUAL_COMPARE_NOT_CONFIGURED");
	}

	//---
	/**
	 * One stored query per XDS patient id of the request (only the first with onlyOneXdsQuery),
	 * each on its own thread; the documents found are joined into one patient content.
	 */
	private EhrXdsQRsp _query(EhrXdsQArgsReq rq, Transaction t) throws Exception
	{
		// Authorization is checked before any configuration is read or any thread is created, so a
		// user without document-query rights causes no network traffic.
		boolean hasDocumentQuery = new AuthorizationTool(getSession(), t).hasDocumentQuery();
		t.addInfo("XdsQueryHandler._query: hasDocumentQuery: " + hasDocumentQuery);
		if (!hasDocumentQuery)
			throw new EhrException(EhrExceptionCode.AUTHORIZATION__HAS_NO_XDSQ, "User has no permission to perfom an XDS-Query");

		XdsQArgs qArgs = rq.getQueryArguments();
		if (qArgs == null)
			throw new EhrException(EhrExceptionCode.XDSCONS, "NO_QUERY_ARGUMENTS");
		AffinityDomainPluginCfg affDomCfg = _affDomCfg(t);
		XdsConsPluginCfg cfg = getCfg();
		// With the alternative consumer requested but not configured, _usedXdsCons falls back to
		// the normal one.
		String usedXdsCons = _usedXdsCons(affDomCfg, qArgs.isUseAltXdsCons());
		// Self-XCA applies only when the request asks for the alternative consumer and the
		// configuration flag is set; either one alone leaves it false.
		boolean selfXca = qArgs.isUseAltXdsCons() && cfg.getBooleanValueFor(XdsConsPluginCfg.BOOL_useSelfXcaForAltXdsCons);
		String xdsQueryImpl = cfg.getStringValueFor(XdsConsPluginCfg.STR_xdsQueryImpl);
		AffinityDomainCfgList list = affDomCfg.getAffDomCfgList();
		// The local XDS domain id comes from the source configuration named by usedXdsSrc.
		String locXdsDom = list.getXdsSrcCfg(affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc)).getXdsDomainID();
		String locWorkDom = affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_localWorkingDom);
		boolean checkTBPermissions = cfg.getBooleanValueFor(XdsConsPluginCfg.BOOL_checkTBPermissions);
		// Fills in default object types before the arguments are shared by all query threads.
		_setDefaultObjectType(qArgs, t);

		// Assertions for the transaction's purpose; the same token array is attached to every
		// stored query built below.
		Element[] tokens = getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction());
		// One validator is shared by all threads of this query.
		EhrXdsDocValidator docValidator = new EhrXdsDocValidator(getSession(), usedXdsCons, locXdsDom, locWorkDom, selfXca, checkTBPermissions, t);

		List<XdsSQThread> threads = new ArrayList<XdsSQThread>();
		// Missing request data is treated as an empty list, which ends in NO_PID_FOR_XDS_QUERY
		// below.
		ArrayList<EhrPIDClientDto> pids = rq.getRequestData() != null ? rq.getRequestData() : new ArrayList<EhrPIDClientDto>();
		for (EhrPIDClientDto pid : pids)
		{
			String xdsPatId = Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId();
			// A new stored-query object is built for each patient id, so threads don't share a
			// connection object.
			XdsQualifiedQuery sq = (XdsQualifiedQuery) SpiritXdsConsumerConnectionCfgBase.createXdsStoredQuery(list.getXdsConsCfg(usedXdsCons),
			        XdsConsPluginCfg.SOAP_1_2_PROTOCOL, tokens);
			XdsAuditParameter ap = XdsConsAuditTool.createXdsAuditParameter(getSession().getUsr(), xdsPatId);
			threads.add(new XdsSQThread(sq, xdsPatId, xdsQueryImpl, qArgs, ap, docValidator, t));
			// With onlyOneXdsQuery set, the loop stops after the first id has been added. With ids
			// A, B and C, only A is queried.
			if (cfg.getBooleanValueFor(XdsConsPluginCfg.BOOL_onlyOneXdsQuery))
				break;
		}
		if (threads.isEmpty())
			throw new EhrException(EhrExceptionCode.XDSCONS, "NO_PID_FOR_XDS_QUERY");
		// All threads are started before any result is read, so the queries run in parallel.
		for (XdsSQThread th : threads)
			th.start();

		PatientContentClientDto content = null;
		ArrayList<XdsQPartialError> partialErrors = new ArrayList<XdsQPartialError>();
		// Results are read in the order the threads were added; a failure of an earlier thread is
		// raised before later results are looked at.
		for (XdsSQThread th : threads)
		{
			PatientContentClientDto pc = th.getThreadedSQResult();
			Exception e = th.getThreadedExc();
			// A partial-error exception doesn't abort; the thread's result and partial errors are
			// still used. Any other failure is raised, wrapped as XDSCONS unless it already is an
			// EhrException.
			if (e != null && !(e instanceof EhrXdsPartErrorException))
				throw e instanceof EhrException ? (EhrException) e : new EhrException(EhrExceptionCode.XDSCONS, e);
			if (th.getPartialErrors() != null)
				partialErrors.addAll(th.getPartialErrors());
			// The first non-null result becomes the accumulator, and later documents are appended
			// to its own list. Example: results null, 4 documents, 2 documents give thread two's
			// content holding 6 documents.
			if (content == null)
				content = pc;
			else if (pc != null)
				content.getDocuments().addAll(pc.getDocuments());
		}
		EhrXdsQRsp rsp = new EhrXdsQRsp(t.addTimerChild("XdsQueryHandler.query"), content);
		// Partial errors from all threads are passed back together, so the caller can show the
		// documents found alongside the failures.
		rsp.setPartialErros(partialErrors);
		t.addInfo("XdsQueryHandler._query: " + content.getDocuments().size() + " documents, " + partialErrors.size() + " partial errors");
		return rsp;
	}

	/**
	 * The object types to ask for, from oddBehavior where the arguments name none.
	 */
	private void _setDefaultObjectType(XdsQArgs qArgs, Transaction t) throws Exception
	{
		// Derived from the oddBehavior setting; it is computed even when the arguments already
		// name object types.
		String[] def = getCfg().getDocumentObjectTypeForCfgValue(getCfg().getIntValueFor(XdsConsPluginCfg.INT_oddBehavior));
		// Only the first matching argument type with no object type is filled; an existing value
		// is left as it is.
		if (qArgs instanceof XdsQArgsDocument && ((XdsQArgsDocument) qArgs).getDocumentObjectType() == null)
			((XdsQArgsDocument) qArgs).setDocumentObjectType(def);
		else if (qArgs instanceof XdsQArgsGetAll && ((XdsQArgsGetAll) qArgs).getDocumentObjectType() == null)
			((XdsQArgsGetAll) qArgs).setDocumentObjectType(def);
		else if (qArgs instanceof XdsQArgsDicom && ((XdsQArgsDicom) qArgs).getDocumentObjectType() == null)
			((XdsQArgsDicom) qArgs).setDocumentObjectType(def);
		else
			return;
		t.addInfo("XdsQueryHandler._setDefaultObjectType: " + EhrBaseTool.strgArryToString(def));
	}

	/**
	 * The document from its repository, through the consumer connection that found it.
	 */
	private DocumentResponse _retrieve(EhrXdsRetrReq rq, Transaction t) throws Exception
	{
		DocumentClientDto doc = rq.getRequestData();
		if (doc == null)
			throw new EhrException(EhrExceptionCode.XDSCONS, "NO_DOCUMENT");
		// Documents that the query validator marked as not retrievable or not visible carry a
		// marker URI instead of a real one; the marker itself becomes the error text.
		if (EhrXdsDocValidator.RETRIEVE_NOT_ALLOWED_URI.equals(doc.getUri()) || EhrXdsDocValidator.DOC_NOT_VISIBLE_URI.equals(doc.getUri()))
			throw new EhrException(EhrExceptionCode.XDSCONS, doc.getUri());
		AffinityDomainPluginCfg affDomCfg = _affDomCfg(t);
		// A document remembers the consumer that found it. Only when that is null or empty is the
		// default, never the alternative, consumer used.
		String usedXdsCons = doc.getUsedXdsCons() != null && doc.getUsedXdsCons().length() > 0 ? doc.getUsedXdsCons() : _usedXdsCons(affDomCfg, false);
		SpiritXdsConsumerConnectionCfgBase connCfg = affDomCfg.getAffDomCfgList().getXdsConsCfg(usedXdsCons);
		if (connCfg == null)
			throw new EhrException(EhrExceptionCode.XDSCONS, "UNKNOWN_XDS_CONSUMER " + usedXdsCons);
		Element[] tokens = getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction());
		XdsAuditParameter ap = XdsConsAuditTool.createXdsAuditParameter(getSession().getUsr(), doc.getPatientId());
		// The stored-query object built from the connection configuration also carries the tokens
		// for the retrieve call.
		return XDSConsConnector.retrieveDocument(
		        SpiritXdsConsumerConnectionCfgBase.createXdsStoredQuery(connCfg, XdsConsPluginCfg.SOAP_1_2_PROTOCOL, tokens), ap, doc, t).getDocResponse();
	}

	private EhrXdsRetrRsp _retrRsp(DocumentResponse doc, EhrXdsRetrReq rq, Transaction t)
	{
		EhrXdsRetrRsp rsp = new EhrXdsRetrRsp(t.addTimerChild("XdsQueryHandler.retrieve"));
		// The repository's mime type wins; the type recorded at query time is the fallback.
		rsp.setMimeType(doc.getMimeType() != null ? doc.getMimeType() : rq.getRequestData().getMimeType());
		return rsp;
	}

	/**
	 * Retrieves the document into the session's data store; the answer names the loader URI it is
	 * served under (loadPreLoadedDoc).
	 */
	private EhrXdsRetrRsp _preRetrieve(EhrXdsRetrReq rq, Transaction t) throws Exception
	{
		DocumentResponse doc = _retrieve(rq, t);
		EhrXdsRetrRsp rsp = _retrRsp(doc, rq, t);
		// The whole document is read into memory and its stream closed before storing, so the
		// stored copy doesn't depend on the open response.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = doc.getDocumentStream())
		{
			in.transferTo(bytes);
		}
		DataStorePluginAccess ds = (DataStorePluginAccess) getSession().getPluginAccess("DataStorePlugin");
		// Stored in this session's area with the request, the answer and the bytes.
		SDSStoreRq storeRq = new SDSStoreRq(ds.getSessionArea(), new PreRetrieveStoreObj(rq, rsp, bytes.toByteArray()), new SDSMemBehavior(new int[] { 2, 1 }), null);
		String storeId = ds.storeData(storeRq, t).getStoreID();
		// For a store id of 42, the URI becomes LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=42.
		rsp.setPreRetrDocLoadUri("LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=" + storeId);
		return rsp;
	}

	/**
	 * Retrieves an imaging document (XDS-I) into the session's data store under the answer's store
	 * id; an XML-encrypted one is flagged with its encryption method, for the DICOM decrypt upload.
	 */
	private EhrXdsIRetrRsp _xdsIData(EhrXdsRetrReq rq, Transaction t) throws Exception
	{
		DocumentResponse doc = _retrieve(rq, t);
		byte[] bytes;
		try (InputStream in = doc.getDocumentStream())
		{
			// The stream is read fully here because the bytes are needed twice: once for the XML
			// check and once for the store.
			bytes = in.readAllBytes();
		}
		EhrXdsIRetrRsp rsp = new EhrXdsIRetrRsp(t.addTimerChild("XdsQueryHandler.xdsIData"));
		// Only the first 64 bytes (fewer if the document is shorter) are decoded and trimmed. A
		// payload starting with spaces and then "<EncryptedData" is parsed, an empty one yields ""
		// and is stored unparsed, and one that doesn't start with "<" is stored as it is.
		if (new String(bytes, 0, Math.min(bytes.length, 64), StandardCharsets.UTF_8).trim().startsWith("<"))
		{
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Namespace awareness is needed for getLocalName and getNamespaceURI below. External
			// entities, external DTDs and XIncludes are switched off, so parsing reads only the
			// retrieved bytes.
			dbf.setNamespaceAware(true);
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			dbf.setXIncludeAware(false);
			dbf.setExpandEntityReferences(false);
			Element root = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(bytes)).getDocumentElement();
			// Only the root element is checked; an EncryptedData element nested deeper leaves the
			// document flagged as unencrypted.
			if ("EncryptedData".equals(root.getLocalName()) && NS_XENC.equals(root.getNamespaceURI()))
			{
				rsp.setEncrypted(true);
				NodeList nl = root.getElementsByTagNameNS(NS_XENC, "EncryptionMethod");
				// The Algorithm of the first EncryptionMethod is used. It is null when there is no
				// such element, and per DOM it is an empty string when the attribute is missing.
				rsp.setEncryptionMethod(nl.getLength() == 0 ? null : ((Element) nl.item(0)).getAttribute("Algorithm"));
			}
		}
		DataStorePluginAccess ds = (DataStorePluginAccess) getSession().getPluginAccess("DataStorePlugin");
		// The store id is set on the same answer object that goes into the store.
		rsp.setStoreID(ds.storeData(new SDSStoreRq(ds.getSessionArea(), new XdsIRetrieveStoreObj(rq, rsp, bytes), new SDSMemBehavior(new int[] { 2, 1 }), null), t)
		        .getStoreID());
		t.addInfo("XdsQueryHandler._xdsIData: storeID= " + rsp.getStoreID() + " encrypted= " + rsp.isEncrypted());
		return rsp;
	}

	/**
	 * The image of the WADO request (the default WADO URL with the frame's parameters).
	 */
	private EhrXdsIRetrRsp _wado(EhrXdsIRetrReq rq, EhrXdsRetrieveListener l, Transaction t) throws Exception
	{
		XdsConsPluginCfg cfg = getCfg();
		XdsIFrameClientDto frame = rq.getRequestData();
		StringBuffer url = new StringBuffer(cfg.getStringValueFor(XdsConsPluginCfg.STR_defWadoUrl));
		// A default URL without a query string gets "?"; one that already has one gets "&" before
		// the frame's WADO parameters.
		url.append(url.indexOf("?") < 0 ? "?" : "&").append(frame.getWadoParameter());
		// Sizes of zero or less are left out. Rows 512 with columns 0 adds only "&rows=512".
		if (frame.getRows() > 0)
			url.append("&rows=").append(frame.getRows());
		if (frame.getColumns() > 0)
			url.append("&columns=").append(frame.getColumns());
		// Both the private-options setting and the frame's request must be true.
		if (cfg.getBooleanValueFor(XdsConsPluginCfg.BOOL_useWadoPrivOpts) && frame.isFullSeriesScan())
			url.append("&fullSeriesScan=true");
		t.addInfo("XdsQueryHandler._wado: " + url);
		HttpURLConnection con = (HttpURLConnection) new URL(url.toString()).openConnection();
		// One setting serves both timeouts, in milliseconds; zero means waiting without limit.
		con.setConnectTimeout(cfg.getIntValueFor(XdsConsPluginCfg.INT_wadoUrlConnTimout));
		con.setReadTimeout(cfg.getIntValueFor(XdsConsPluginCfg.INT_wadoUrlConnTimout));
		// getResponseCode sends the request. Any status other than 200, even another 2xx, is an
		// error, unlike in _trigger3D.
		if (con.getResponseCode() != HttpURLConnection.HTTP_OK)
			throw new EhrException(EhrExceptionCode.XDSCONS, "WADO_FAILED " + con.getResponseCode());
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (InputStream in = con.getInputStream())
		{
			in.transferTo(bytes);
		}
		// The listener gets its own stream over a copy, and the answer holds a second copy of the
		// same bytes.
		l.loadImage(new ByteArrayInputStream(bytes.toByteArray()));
		EhrXdsIRetrRsp rsp = new EhrXdsIRetrRsp(t.addTimerChild("XdsQueryHandler.wado"));
		rsp.setWadoImage(bytes.toByteArray());
		return rsp;
	}

	/**
	 * Hands the study (the request's JSON) to the 3D renderer at the request's viewer URL, which
	 * must be the configured one (Imaging/dicomViewerUrl).
	 */
	private EhrTrigger3DRsp _trigger3D(EhrTrigger3DReq rq, Transaction t) throws Exception
	{
		t.addInfo("XdsQueryHandler._trigger3D: " + rq.getDicomViewerUrl());
		XdsConsPluginCfg cfg = getCfg();
		String viewerUrl = cfg.getStringValueFor(XdsConsPluginCfg.STR_dicomViewerUrl);
		// The viewer URL in the request must equal the configured one exactly. When none is
		// configured, every request is refused, so only the configured address is ever contacted.
		if (viewerUrl == null || viewerUrl.length() == 0 || !viewerUrl.equals(rq.getDicomViewerUrl()))
			throw new EhrException(EhrExceptionCode.XDSCONS, "TRIGGER_3D_VIEWER_NOT_ALLOWED");
		HttpURLConnection con = (HttpURLConnection) new URL(viewerUrl).openConnection();
		// Uses the same timeout setting as the WADO fetch.
		con.setConnectTimeout(cfg.getIntValueFor(XdsConsPluginCfg.INT_wadoUrlConnTimout));
		con.setReadTimeout(cfg.getIntValueFor(XdsConsPluginCfg.INT_wadoUrlConnTimout));
		con.setRequestMethod("POST");
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
		try (OutputStream out = con.getOutputStream())
		{
			// A null JSON payload is sent as an empty body.
			out.write((rq.getJsonData() == null ? "" : rq.getJsonData()).getBytes(StandardCharsets.UTF_8));
		}
		int code = con.getResponseCode();
		// Any 2xx status counts as success: 200 and 204 pass, while 199 and 302 fail.
		if (code / 100 != 2)
			throw new EhrException(EhrExceptionCode.XDSCONS, "TRIGGER_3D_FAILED " + code);
		return new EhrTrigger3DRsp(t.addTimerChild("XdsQueryHandler.trigger3D"));
	}

	//---
	private AffinityDomainPluginCfg _affDomCfg(Transaction t) throws Exception
	{
		// Fetched from the affinity domain plugin anew on each call, so every request sees the
		// current configuration.
		return ((AffinityDomainPluginAccess) getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(t).getAffinityDomainCfg();
	}

	private String _usedXdsCons(AffinityDomainPluginCfg affDomCfg, boolean alt) throws Exception
	{
		// The alternative consumer is looked up only when it is requested. When it is requested
		// but unset, the result is the normal consumer setting.
		String alternative = alt ? affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedAltXdsCons, false) : null;
		return alternative != null ? alternative : affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsCons, false);
	}
}

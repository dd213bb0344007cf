package com.lanbelor.ehr.base.plugin.xdm.handler;

import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.SExecPlanSessionRqValidation;
import com.lanbelor.ehr.base.plugin.SHandlerExecRspRq;
import com.lanbelor.ehr.base.plugin.xdm.XdmExportPluginCfg;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmEncryptRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmExportContentRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmExportContentResponse;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Exports a patient's documents to an XDM medium (ITI-32): the documents, retrieved through the
 * session's XDS consumer with their related documents (versions, appendices, signatures), and their
 * metadata in IHE_XDM/SUBSET01, with INDEX.HTM and README.TXT, zipped into the export share
 * (&lt;user.home&gt;/.Tiani-Spirit/ehr/xdm/&lt;dir&gt;/&lt;file&gt;) that xdmDownload serves once.
 */
public class XdmExportHandler extends EhrBasePluginHandler<XdmExportPluginCfg>
{
	public final static String	HANDLER_NAME	= "XdmExportHandler";

	//---
	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	//---
	private SHandlerExecRspRq<XdmExportContentResponse, XdmExportContentRequest>	_exportExec	= new SHandlerExecRspRq<XdmExportContentResponse, XdmExportContentRequest>(
	        new SExecPlanSessionRqValidation(this, "exportPatientContent"))
	{
		@Override
		protected XdmExportContentResponse exec(XdmExportContentRequest rq, Transaction t) throws Exception
		{
			return _export(rq, t);
		}
	};

	//---
	public XdmExportContentResponse exportPatientContent(XdmExportContentRequest rq) throws EhrException
	{
		return _exportExec.execBase(rq, null);
	}

	/**
	 * Encrypting or signing an export is not rebuilt.
	 */
	public XdmExportContentResponse uploadCertificate(XdmEncryptRequest rq) throws EhrException
	{
		throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "XDM_ENCRYPTION_NOT_SUPPORTED");
	}

	//---
	private XdmExportContentResponse _export(XdmExportContentRequest rq, Transaction t) throws Exception
	{
		List<DocumentClientDto> chosen = new ArrayList<DocumentClientDto>();
		if (rq.getDocuments() != null)
			chosen.addAll(rq.getDocuments());
		if (rq.getFolders() != null)
			for (FolderClientDto folder : rq.getFolders())
				chosen.addAll(DocumentRelationResolver.resolveFolderDocuments(folder));
		LinkedHashSet<DocumentClientDto> docs = new LinkedHashSet<DocumentClientDto>();
		for (DocumentClientDto doc : chosen)
		{
			docs.add(doc);
			docs.addAll(DocumentRelationResolver.resolveDocumentChilds(doc));
			docs.addAll(DocumentRelationResolver.getSignature(doc));
		}
		if (docs.isEmpty())
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "NO_DOCUMENTS_TO_EXPORT");

		String dir = UUID.randomUUID().toString();
		String file = "XDM_" + dir + ".zip";
		File dirFile = new File(System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "ehr" + File.separator + "xdm"
		        + File.separator + dir);
		if (!dirFile.mkdirs())
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "CANNOT_CREATE " + dirFile);

		XdsConsPluginAccess cons = (XdsConsPluginAccess) getSession().getPluginAccess("XdsConsPlugin");
		StringBuffer meta = new StringBuffer();
		StringBuffer index = new StringBuffer();
		List<String> names = new ArrayList<String>();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dirFile, file))))
		{
			int n = 0;
			for (DocumentClientDto doc : docs)
			{
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				EhrXdsRetrRsp rsp = cons.retrieveDocument(new EhrXdsRetrReq(doc), new EhrXdsRetrieveListener()
				{
					public void loadDocument(InputStream docStream) throws Exception
					{
						docStream.transferTo(bytes);
					}

					public void loadImage(InputStream imageStream)
					{
					}
				}, t);
				String mime = rsp.getMimeType() != null ? rsp.getMimeType() : doc.getMimeType();
				String name = String.format("DOC%04d.%s", ++n, _ext(mime));
				_entry(zip, "IHE_XDM/SUBSET01/" + name, bytes.toByteArray());
				names.add(name);
				meta.append(_entry(doc, name, mime, bytes.size()));
				index.append("<li><a href=\"IHE_XDM/SUBSET01/").append(name).append("\">").append(doc.getUniqueId()).append("</a></li>\n");
			}
			_entry(zip, "IHE_XDM/SUBSET01/METADATA.XML",
			        ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<lcm:SubmitObjectsRequest xmlns:lcm=\"urn:oasis:names:tc:ebxml-regrep:xsd:lcm:3.0\" "
			                + "xmlns:rim=\"urn:oasis:names:tc:ebxml-regrep:xsd:rim:3.0\">\n<rim:RegistryObjectList>\n" + meta
			                + "</rim:RegistryObjectList>\n</lcm:SubmitObjectsRequest>\n").getBytes(StandardCharsets.UTF_8));
			_entry(zip, "INDEX.HTM", ("<html><body><h1>XDM export</h1><ul>\n" + index + "</ul></body></html>\n").getBytes(StandardCharsets.UTF_8));
			_entry(zip, "README.TXT", ("XDM medium (IHE ITI-32) with " + names.size() + " documents in IHE_XDM/SUBSET01.\n").getBytes(StandardCharsets.UTF_8));
		}
		t.addInfo("XdmExportHandler._export: " + names.size() + " documents to " + dirFile + File.separator + file);
		String url = "LoaderServlet?Act=xdmDownload&dir=" + dir + "&zip=" + file + "&zipname=" + file;
		return new XdmExportContentResponse(url, dir, file);
	}

	private static void _entry(ZipOutputStream zip, String name, byte[] bytes) throws Exception
	{
		zip.putNextEntry(new ZipEntry(name));
		zip.write(bytes);
		zip.closeEntry();
	}

	/**
	 * The document entry of the medium's metadata: its ids, patient, mime type, URI, size and hash
	 * (SHA-1).
	 */
	private static String _entry(DocumentClientDto doc, String name, String mime, int size) throws Exception
	{
		StringBuffer sb = new StringBuffer();
		sb.append("<rim:ExtrinsicObject id=\"").append(_xml(doc.getUUID())).append("\" mimeType=\"").append(_xml(mime))
		        .append("\" objectType=\"urn:uuid:7edca82f-054d-47f2-a032-9b2a5b5186c1\">\n");
		sb.append(_slot("URI", name)).append(_slot("size", String.valueOf(size)));
		sb.append(_slot("repositoryUniqueId", doc.getRepositoryUniqueId())).append(_slot("sourcePatientId", doc.getSourceRecordTargetId()));
		sb.append("<rim:ExternalIdentifier identificationScheme=\"urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427\" value=\"").append(_xml(doc.getPatientId()))
		        .append("\"/>\n");
		sb.append("<rim:ExternalIdentifier identificationScheme=\"urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab\" value=\"").append(_xml(doc.getUniqueId()))
		        .append("\"/>\n");
		return sb.append("</rim:ExtrinsicObject>\n").toString();
	}

	private static String _slot(String name, String value)
	{
		return value == null ? "" : "<rim:Slot name=\"" + name + "\"><rim:ValueList><rim:Value>" + _xml(value) + "</rim:Value></rim:ValueList></rim:Slot>\n";
	}

	private static String _xml(String s)
	{
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
	}

	private static String _ext(String mime)
	{
		if (mime == null)
			return "BIN";
		if (mime.endsWith("xml"))
			return "XML";
		if (mime.equals("application/pdf"))
			return "PDF";
		if (mime.startsWith("text/"))
			return "TXT";
		if (mime.equals("application/dicom"))
			return "DCM";
		return "BIN";
	}
}

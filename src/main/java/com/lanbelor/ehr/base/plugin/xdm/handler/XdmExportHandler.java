/*
 * Writes a patient's documents as an XDM zip. It retrieves each chosen document and its related
 * documents through the session's XDS consumer plugin and writes the content as
 * IHE_XDM/SUBSET01/DOCnnnn files, followed by METADATA.XML, INDEX.HTM and README.TXT. The zip goes
 * into a new random folder under the user's home directory. The response carries a download URL
 * naming that folder and file.
 */
package com.lanbelor.ehr.base.plugin.xdm.handler;

import com.lanbelor.configuration.xds.metadata.MimeType;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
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
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HexFormat;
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
		// Documents named directly come first, then those of each folder, in request order.
		List<DocumentClientDto> chosen = new ArrayList<DocumentClientDto>();
		if (rq.getDocuments() != null)
			chosen.addAll(rq.getDocuments());
		if (rq.getFolders() != null)
			for (FolderClientDto folder : rq.getFolders())
				chosen.addAll(DocumentRelationResolver.resolveFolderDocuments(folder));
		// The set removes repeats by the DTO's equality but keeps first-seen order. A document
		// reached twice, such as directly and through a folder, is exported once, and this order
		// fixes the DOC numbers.
		LinkedHashSet<DocumentClientDto> docs = new LinkedHashSet<DocumentClientDto>();
		for (DocumentClientDto doc : chosen)
		{
			docs.add(doc);
			docs.addAll(DocumentRelationResolver.resolveDocumentChilds(doc));
			docs.addAll(DocumentRelationResolver.getSignature(doc));
		}
		if (docs.isEmpty())
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "NO_DOCUMENTS_TO_EXPORT");

		// The random folder name also makes up the zip name, for example folder f0e1… and file
		// XDM_f0e1….zip, so concurrent exports do not collide.
		String dir = UUID.randomUUID().toString();
		String file = "XDM_" + dir + ".zip";
		File dirFile = new File(System.getProperty("user.home") + File.separator + ".Tiani-Spirit" + File.separator + "ehr" + File.separator + "xdm"
		        + File.separator + dir);
		// mkdirs also returns false when the folder already exists; either way the export stops
		// before anything is written.
		if (!dirFile.mkdirs())
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "CANNOT_CREATE " + dirFile);

		XdsConsPluginAccess cons = (XdsConsPluginAccess) getSession().getPluginAccess("XdsConsPlugin");
		List<DocumentMetadata> meta = new ArrayList<DocumentMetadata>();
		StringBuffer index = new StringBuffer();
		List<String> names = new ArrayList<String>();
		// Try-with-resources closes the zip, which writes its directory, before the response is
		// built, so the file is complete once the URL is returned.
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dirFile, file))))
		{
			int n = 0;
			for (DocumentClientDto doc : docs)
			{
				final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
				// The listener copies the document stream into memory; any image stream is
				// ignored.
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
				// The MIME type from the retrieve response wins over the one in the query
				// metadata.
				String mime = rsp.getMimeType() != null ? rsp.getMimeType() : doc.getMimeType();
				// n is incremented first, so numbering starts at 1: the first XML document becomes
				// DOC0001.XML. Above 9999, the number just grows wider.
				String name = String.format("DOC%04d.%s", ++n, _ext(mime));
				_entry(zip, "IHE_XDM/SUBSET01/" + name, bytes.toByteArray());
				names.add(name);
				// The metadata is built from the same bytes as the zip entry, so its size and hash
				// match the file.
				meta.add(_entry(doc, rq.getPatient(), name, mime, bytes.toByteArray()));
				index.append("<li><a href=\"IHE_XDM/SUBSET01/").append(name).append("\">").append(doc.getUniqueId()).append("</a></li>\n");
			}
			SubmissionSetMetadata set = new SubmissionSetMetadata();
			// meta is never empty here, because docs was checked. The submission set takes its
			// patient from the first entry and its source ID from the first document's submission
			// set, or null when that document has none.
			set.setPatientID(meta.get(0).getPatientID());
			DocumentClientDto first = docs.iterator().next();
			set.setSourceID(first.getSubmissionSet() != null ? first.getSubmissionSet().getSourceId() : null);
			ByteArrayOutputStream xml = new ByteArrayOutputStream();
			new XmlSerializer().serialize(new MetadataCreator(meta.toArray(new DocumentMetadata[meta.size()]), set, null).create(), xml);
			_entry(zip, "IHE_XDM/SUBSET01/METADATA.XML", xml.toByteArray());
			_entry(zip, "INDEX.HTM", ("<html><body><h1>XDM export</h1><ul>\n" + index + "</ul></body></html>\n").getBytes(StandardCharsets.UTF_8));
			_entry(zip, "README.TXT", ("XDM medium (IHE ITI-32) with " + names.size() + " documents in IHE_XDM/SUBSET01.\n").getBytes(StandardCharsets.UTF_8));
		}
		t.addInfo("XdmExportHandler._export: " + names.size() + " documents to " + dirFile + File.separator + file);
		// The URL passes the random folder and the zip name, once as the file and once as the
		// download name.
		String url = "LoaderServlet?Act=xdmDownload&dir=" + dir + "&zip=" + file + "&zipname=" + file;
		return new XdmExportContentResponse(url, dir, file);
	}

	private static void _entry(ZipOutputStream zip, String name, byte[] bytes) throws Exception
	{
		// Writes one entry in full and closes it; the stream stays open for the next entry.
		zip.putNextEntry(new ZipEntry(name));
		zip.write(bytes);
		zip.closeEntry();
	}

	/**
	 * The document entry of the medium's metadata: the entry as the query gave it (codes, authors,
	 * creation time) with its file (URI), size, hash (SHA-1), repository and the patient's
	 * demographics (sourcePatientInfo).
	 */
	private static DocumentMetadata _entry(DocumentClientDto doc, EhrPatientClientDto pat, String name, String mime, byte[] bytes) throws Exception
	{
		DocumentMetadata md = EhrXdsSrcMapper.toDocumentMetadata(doc, doc.getPatientId(), doc.getSourceRecordTargetId());
		md.setUUID(doc.getUUID());
		md.setMimeType(new MimeType(mime));
		md.addCustomSlot("URI", name);
		md.addCustomSlot("size", String.valueOf(bytes.length));
		// The hash is the lowercase hex of the SHA-1 digest of the exported bytes, which is 40
		// characters.
		md.addCustomSlot("hash", HexFormat.of().formatHex(MessageDigest.getInstance("SHA-1").digest(bytes)));
		md.addCustomSlot("repositoryUniqueId", doc.getRepositoryUniqueId());
		// Each sourcePatientInfo line is a field name and a value separated by "|". A missing
		// given name still keeps the caret, as in "PID-5|Doe^".
		List<String> info = new ArrayList<String>();
		if (doc.getSourceRecordTargetId() != null)
			info.add("PID-3|" + doc.getSourceRecordTargetId());
		if (pat != null && pat.getFamilyName() != null)
			info.add("PID-5|" + pat.getFamilyName() + "^" + (pat.getGivenName() != null ? pat.getGivenName() : ""));
		if (pat != null && pat.getBirthdate() != null)
			info.add("PID-7|" + pat.getBirthdate());
		if (pat != null && pat.getSex() != null)
			info.add("PID-8|" + pat.getSex());
		md.setSourceRecordTargetInfo(info);
		return md;
	}

	private static String _ext(String mime)
	{
		// The checks run in order. Any type ending in "xml", including text/xml, gives XML before
		// the text/ check gives TXT. Unknown or null types give BIN.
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

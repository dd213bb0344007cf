/*
 * Turns an uploaded XDM ZIP into a folder of its own, reads the METADATA.XML of each IHE_XDM
 * subset to list the patients and documents on the medium, and submits chosen documents to the
 * affinity domain's XDS source. A medium is named only by its directory ID, so calls run in order:
 * uploadFile (or uploadXdmDirect), then getPatientOnMedia, getPatientContentOnMedia and
 * importPatientContentFromMedia against that ID, and finally removeFile. Every read goes back to
 * disk through subsets(), so no state is kept between calls except the unpacked folder. The static
 * helpers find elements in any namespace and read ExternalIdentifier values and Slot values.
 */
package com.lanbelor.ehr.base.plugin.xdm.handler;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.configuration.xds.metadata.MimeType;
import com.lanbelor.ehr.base.plugin.EhrBasePluginHandler;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginAccess;
import com.lanbelor.ehr.base.plugin.affinityDomain.AffinityDomainPluginCfg;
import com.lanbelor.ehr.base.plugin.affinityDomain.data.AffinityDomainCfgList;
import com.lanbelor.ehr.base.plugin.mail.client.MailClientPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.XdmImportPluginCfg;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDecryptRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmDirectImportRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmImportPatientContentRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmPatientContentOnMediaRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmPatientOnMediaRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmUploadRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmImportPatientContentResponse;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmPatientContentOnMediaResponse;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmPatientOnMediaResponse;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmUploadResponse;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginCfg;
import com.lanbelor.ehr.base.plugin.xdsSrc.worker.XdsImporter;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.exception.EhrExceptionCode;
import com.lanbelor.generalpurpose.utils.filesystem.FileSystemUtil;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.util.OIDFactory;
import com.lanbelor.xds.util.SubmitObjectRequestDataHandler;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.PatientContentClientDto;
import com.melvitro.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Imports XDM media (IHE ITI-32): an uploaded ZIP is unpacked into the share the index servlet
 * serves (~/.Tiani-Spirit/ehr/xdm/&lt;directoryID&gt;), its IHE_XDM/&lt;subset&gt;/METADATA.XML files
 * give the patients and documents on the medium, and chosen documents are provided and
 * registered (ITI-41) for the patient on the system through the affinity domain's XDS source,
 * with new entry UUIDs and the system patient's XDS ID.
 */
public class XdmImportHandler extends EhrBasePluginHandler<XdmImportPluginCfg>
{
	public static final String	HANDLER_NAME	= "XdmImportHandler";

	/**
	 * Identification schemes that identifier() matches against the identificationScheme attribute
	 * of ExternalIdentifiers. PATIENT_ID and UNIQUE_ID are read from ExtrinsicObjects, and
	 * SUBSET_UNIQUE_ID marks the identifier whose value gets a new OID on import.
	 */
	private static final String	PATIENT_ID		= "urn:uuid:58a6f841-87b3-4a3e-92fd-a8ffeff98427";
	private static final String	UNIQUE_ID		= "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab";
	private static final String	SUBSET_UNIQUE_ID	= "urn:uuid:96fdda7c-d067-4183-912e-bf5ee74998a8";

	@Override
	protected String getHandlerName()
	{
		return HANDLER_NAME;
	}

	/** The folder of an uploaded medium. */
	public static File getXdmDirectory(String directoryID)
	{
		// The ID is appended without checks, so a value with separators or ".." resolves outside
		// the xdm folder; removeFile guards against that before it deletes anything.
		return new File(System.getProperty("user.home"), ".Tiani-Spirit" + File.separator + "ehr" + File.separator + "xdm" + File.separator + directoryID);
	}

	//---
	public XdmUploadResponse uploadFile(XdmUploadRequest rq) throws EhrException
	{
		// With a given directory ID, the entries are unpacked into that folder next to what it
		// already holds; without one, a random UUID names a new medium.
		String id = rq.getDirectoryID() != null ? rq.getDirectoryID() : UUID.randomUUID().toString();
		File dir = getXdmDirectory(id);
		try
		{
			dir.mkdirs();
			try (ZipInputStream zip = new ZipInputStream(rq.getInputStream()))
			{
				for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
				{
					// The entry is resolved to its canonical path first, so names such as "../x"
					// or links are judged by where they really land. Any entry outside the medium
					// aborts the whole upload.
					File file = new File(dir, entry.getName()).getCanonicalFile();
					if (!file.toPath().startsWith(dir.getCanonicalFile().toPath()))
						throw new Exception("ZIP entry outside the medium: " + entry.getName());
					if (entry.isDirectory())
						file.mkdirs();
					else
					{
						// Parent folders are created because ZIPs may list files without separate
						// directory entries.
						file.getParentFile().mkdirs();
						try (OutputStream out = Files.newOutputStream(file.toPath()))
						{
							FileSystemUtil.copyInOut(zip, out);
						}
					}
				}
			}
			// A ZIP that unpacks cleanly is still rejected when no subset folder holds a
			// METADATA.XML.
			if (subsets(dir).isEmpty())
				throw new Exception("NO_XDM_MEDIUM: no IHE_XDM/*/METADATA.XML in " + rq.getFilename());
		}
		catch (Exception e)
		{
			// Any failure, including the missing-metadata case, deletes the medium's whole folder
			// and surfaces as PLUGIN_EXEC.
			FileSystemUtil.deleteDir(dir);
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, e);
		}
		XdmUploadResponse rsp = new XdmUploadResponse();
		rsp.setDirectoryID(id);
		// Always false, because uploads are only ever unpacked as plain ZIPs.
		rsp.setIsEncrypted(false);
		return rsp;
	}

	/**
	 * The medium is the attachment of a mail, read through the mail client plug-in.
	 */
	public XdmUploadResponse uploadXdmDirect(XdmDirectImportRequest rq) throws EhrException
	{
		// The attachment is read fully into memory and then goes through uploadFile with no
		// directory ID, so each mail attachment becomes a new medium.
		MailClientPluginAccess mail = (MailClientPluginAccess)getSession().getPluginAccess("MailClientPlugin");
		XdmUploadRequest upload = new XdmUploadRequest();
		upload.setFilename(rq.getFileName());
		upload.setInputStream(new ByteArrayInputStream(mail.getMailAttachment(rq).getAttachment()));
		return uploadFile(upload);
	}

	/**
	 * Uploads are unpacked as plain ZIP files and never reported encrypted, so there is nothing to
	 * decrypt with a certificate.
	 */
	public XdmUploadResponse uploadCertificate(XdmDecryptRequest rq) throws EhrException
	{
		throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "XDM medium " + rq.getDirectoryID() + " is not encrypted");
	}

	public void removeFile(XdmRequest rq) throws EhrException
	{
		File dir = getXdmDirectory(rq.getDirectoryID());
		try
		{
			// Only a folder whose canonical parent is the xdm root is deleted. For example, an
			// empty ID resolves to the root itself, whose parent is "ehr", so it is rejected
			// rather than wiping every medium.
			if (!getXdmDirectory("").getCanonicalFile().equals(dir.getCanonicalFile().getParentFile()))
				throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, "XDM medium not found: " + rq.getDirectoryID());
		}
		catch (IOException e)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, e);
		}
		FileSystemUtil.deleteDir(dir);
	}

	//---
	public XdmPatientOnMediaResponse getPatientOnMedia(XdmPatientOnMediaRequest rq) throws EhrException
	{
		// Keyed by XDS patient ID, and the first ExtrinsicObject seen for a patient supplies the
		// demographics. Subsets come in sorted order and elements in document order, so the result
		// order is stable.
		Map<String, EhrPatientClientDto> patients = new LinkedHashMap<String, EhrPatientClientDto>();
		try
		{
			for (Map.Entry<String, Document> subset : subsets(getXdmDirectory(rq.getDirectoryID())).entrySet())
			{
				for (Element eo : elements(subset.getValue().getDocumentElement(), "ExtrinsicObject"))
				{
					String pid = identifier(eo, PATIENT_ID);
					if (pid != null && !patients.containsKey(pid))
						patients.put(pid, patient(pid, slot(eo, "sourcePatientInfo")));
				}
			}
		}
		catch (Exception e)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, e);
		}
		return new XdmPatientOnMediaResponse(new ArrayList<EhrPatientClientDto>(patients.values()));
	}

	/**
	 * The documents of the patient on the medium; each URI names its subset and file, each loader
	 * URI shows it through the index servlet.
	 */
	public XdmPatientContentOnMediaResponse getPatientContentOnMedia(XdmPatientContentOnMediaRequest rq) throws EhrException
	{
		// Only the first pid of the chosen patient is used. It is turned into the same XDS ID form
		// as the values on the medium, and documents match only when the strings are exactly
		// equal.
		EhrPIDClientDto pid = rq.getPatientOnMedia().getPid().get(0);
		String xdsPid = Hl7PatId.createHl7PatIdFromPix(pid).createXdsPatId();
		PatientContentClientDto content = new PatientContentClientDto();
		content.setPid(pid);
		XdmDocumentValidator validator = new XdmDocumentValidator();
		try
		{
			for (Map.Entry<String, Document> subset : subsets(getXdmDirectory(rq.getDirectoryID())).entrySet())
			{
				for (Element eo : elements(subset.getValue().getDocumentElement(), "ExtrinsicObject"))
				{
					if (!xdsPid.equals(identifier(eo, PATIENT_ID)))
						continue;
					DocumentClientDto doc = new DocumentClientDto();
					// The UUID is the ExtrinsicObject's id on the medium, which
					// importPatientContentFromMedia later matches against the chosen documents.
					doc.setUUID(eo.getAttribute("id"));
					doc.setUniqueId(identifier(eo, UNIQUE_ID));
					doc.setPatientId(xdsPid);
					doc.setMimeType(eo.getAttribute("mimeType"));
					List<String> time = slot(eo, "creationTime");
					doc.setCreationTime(time.isEmpty() ? null : time.get(0));
					List<String> source = slot(eo, "sourcePatientId");
					doc.setSourceRecordTargetId(source.isEmpty() ? null : source.get(0));
					String file = slot(eo, "URI").isEmpty() ? null : slot(eo, "URI").get(0);
					// The URI and the loader URI both combine the subset key (for example
					// "IHE_XDM/SUBSET01") with the file name taken from the URI slot.
					doc.setUri(subset.getKey() + "/" + file);
					doc.setLoaderUri("XdmIndexRequestService?action=document&id=" + rq.getDirectoryID() + "&subdir=" + subset.getKey() + "&doc=" + file);
					validator.flagDoc(doc);
					content.getDocuments().add(doc);
				}
			}
		}
		catch (Exception e)
		{
			throw new EhrException(EhrExceptionCode.PLUGIN_EXEC, e);
		}
		return new XdmPatientContentOnMediaResponse(content);
	}

	/**
	 * Submits the chosen documents of each subset as one provide and register for the system
	 * patient; other entries and their associations are left out.
	 */
	public XdmImportPatientContentResponse importPatientContentFromMedia(XdmImportPatientContentRequest rq) throws EhrException
	{
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("importXdm"), rq.getDirectoryID(), HANDLER_NAME);
		try
		{
			// Chosen documents are identified by their entry UUIDs on the medium, as
			// getPatientContentOnMedia reported them.
			Set<String> chosen = new HashSet<String>();
			for (DocumentClientDto doc : rq.getDocuments())
				chosen.add(doc.getUUID());
			// The system patient's ID replaces the medium's patient ID in every submitted subset.
			String systemPid = Hl7PatId.createHl7PatIdFromPix(rq.getPatientOnSystem().getXDSPIDForSubmit()).createXdsPatId();

			AffinityDomainPluginCfg affDomCfg = ((AffinityDomainPluginAccess)getSession().getPluginAccess("AffinityDomainPlugin")).getAffDomCfg(null).getAffinityDomainCfg();
			AffinityDomainCfgList affDomCfgList = affDomCfg.getAffDomCfgList();
			BrineZaConnectionCfg xdsSrcConnCfg = affDomCfgList.getXdsSrcCfg(affDomCfg.getStringValueFor(AffinityDomainPluginCfg.STR_usedXdsSrc, false));
			boolean forceSecure = getCfg().getBooleanValueFor(XdsSrcPluginCfg.BOOL_forceSecure);
			// One endpoint and one importer serve all subsets, and the user's assertions for the
			// request's purpose are attached to the endpoint.
			SoapEndpoint endpoint = affDomCfgList.getXdsRepositoryEndpoint(xdsSrcConnCfg, true, forceSecure, XdsSrcPluginCfg.SOAP_1_2_PROTOCOL,
					getSession().getUsr().getAllAssertions(rq.getPurposeOfTransaction()));
			XdsImporter importer = new XdsImporter(xdsSrcConnCfg.getXdsSourceDevice(), log);
			SubmitObjectRequestDataHandler ids = new SubmitObjectRequestDataHandler();

			for (Map.Entry<String, Document> subset : subsets(getXdmDirectory(rq.getDirectoryID())).entrySet())
			{
				Document md = subset.getValue();
				List<SourceDocumentItem> items = new ArrayList<SourceDocumentItem>();
				Set<String> removed = new HashSet<String>();
				// Each subset's DOM is edited in place. First the unchosen documents are removed
				// and their ids recorded, so the association and classification pass below can
				// drop everything that refers to them.
				for (Element eo : elements(md.getDocumentElement(), "ExtrinsicObject"))
				{
					if (!chosen.contains(eo.getAttribute("id")))
					{
						removed.add(eo.getAttribute("id"));
						eo.getParentNode().removeChild(eo);
					}
				}
				// folders are not imported
				String subsetUUID = ids.getSubmissionSetUUID(md);
				for (Element rp : elements(md.getDocumentElement(), "RegistryPackage"))
				{
					if (!rp.getAttribute("id").equals(subsetUUID))
					{
						removed.add(rp.getAttribute("id"));
						rp.getParentNode().removeChild(rp);
					}
				}
				// Runs after both removals, so associations to removed documents and to removed
				// folders, and classifications of them, all disappear. Without this step the
				// submission would reference objects it no longer contains.
				for (String name : new String[] { "Association", "Classification" })
				{
					for (Element e : elements(md.getDocumentElement(), name))
					{
						if (removed.contains(e.getAttribute("sourceObject")) || removed.contains(e.getAttribute("targetObject"))
								|| removed.contains(e.getAttribute("classifiedObject")))
							e.getParentNode().removeChild(e);
					}
				}
				String[] documents = ids.getDocumentUUIDs(md);
				// A subset left with no chosen document is not submitted at all.
				if (documents.length == 0)
					continue;
				ids.setPatientID(md, systemPid);
				// New entry UUIDs and a new submission set unique ID keep the submission from
				// reusing identifiers that came from the medium.
				ids.changeSubmissionSetUUID(md, subsetUUID, UUIDFactory.getInstance().newURNUUID());
				for (Element ei : elements(md.getDocumentElement(), "ExternalIdentifier"))
				{
					if (SUBSET_UNIQUE_ID.equals(ei.getAttribute("identificationScheme")))
						ei.setAttribute("value", OIDFactory.getInstance().newOID());
				}
				for (String uuid : documents)
				{
					// The ExtrinsicObject is looked up, and its URI read, under its medium UUID
					// before that UUID is replaced.
					Element eo = byId(md, uuid);
					String file = slot(eo, "URI").get(0);
					String newUUID = UUIDFactory.getInstance().newURNUUID();
					ids.changeDocumentUUID(md, uuid, newUUID);
					DocumentMetadata metadata = new DocumentMetadata();
					metadata.setUUID(newUUID);
					metadata.setMimeType(new MimeType(eo.getAttribute("mimeType")));
					// Document files are resolved canonically against the medium folder, the same
					// containment rule the upload applies to ZIP entries.
					File medium = getXdmDirectory(rq.getDirectoryID()).getCanonicalFile();
					File docFile = new File(medium, subset.getKey() + File.separator + file).getCanonicalFile();
					if (!docFile.toPath().startsWith(medium.toPath()))
						throw new Exception("Document outside the medium: " + file);
					items.add(new SourceDocument(docFile, metadata, false));
				}
				XdsAuditParameter audit = new XdsAuditParameter(xdsSrcConnCfg.getXdsSourceDevice().getXdsDeviceName(), getSession().getUsr().getUserDN(),
						getSession().getUsr().getUserFullName(), systemPid);
				// Each subset is a separate submission. When one fails, the exception stops the
				// loop, while subsets already submitted stay submitted.
				importer.importXdm(audit, md, items.toArray(new SourceDocumentItem[items.size()]), endpoint);
				if (!importer.isSubmitSuccess())
					throw new EhrException(EhrExceptionCode.XDSSRC, "XDM import of " + subset.getKey() + " failed: "
							+ (importer.getSoapRsp() != null ? importer.getSoapRsp() : importer.getSoapConnEx()));
			}
		}
		catch (EhrException e)
		{
			// Rethrown unchanged so the XDSSRC failure message above is not wrapped a second time.
			throw e;
		}
		catch (Exception e)
		{
			throw new EhrException(EhrExceptionCode.XDSSRC, e);
		}
		return new XdmImportPatientContentResponse(rq.getPatientOnSystem());
	}

	//---
	/** METADATA.XML of each subset (IHE_XDM/&lt;subset&gt;), by subset path. */
	private static Map<String, Document> subsets(File dir) throws Exception
	{
		Map<String, Document> subsets = new LinkedHashMap<String, Document>();
		// listFiles returns null when there is no IHE_XDM folder, which leaves the map empty.
		// Folders are sorted by name so that every call sees the subsets in the same order.
		File[] folders = new File(dir, "IHE_XDM").listFiles(File::isDirectory);
		if (folders != null)
		{
			java.util.Arrays.sort(folders);
			for (File folder : folders)
			{
				File md = new File(folder, "METADATA.XML");
				// Subset folders without a METADATA.XML file are skipped.
				if (md.isFile())
					subsets.put("IHE_XDM/" + folder.getName(), new XmlReader().read(md));
			}
		}
		return subsets;
	}

	/** A patient from its CX ID and the PID-5/7/8 lines of sourcePatientInfo. */
	private static EhrPatientClientDto patient(String xdsPid, List<String> info)
	{
		Hl7PatId id = Hl7PatId.createHl7PatIdFromXdsPatID(xdsPid);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id.getPatId());
		EhrDomainClientDto domain = new EhrDomainClientDto();
		domain.setAuthUniversalID(id.getDomainId());
		domain.setAuthUniversalIDType("ISO");
		pid.setDomain(domain);
		patient.addPid(pid);
		for (String line : info)
		{
			// The text after the first '|' is the value. For example, "PID-5|Doe^John" gives
			// family name Doe and given name John. The -1 limit keeps empty components, so
			// "PID-5|Doe" still yields a family name. Lines with other prefixes are ignored.
			String value = line.substring(line.indexOf('|') + 1);
			if (line.startsWith("PID-5|"))
			{
				String[] name = value.split("\\^", -1);
				patient.setFamilyName(name[0]);
				if (name.length > 1)
					patient.setGivenName(name[1]);
			}
			else if (line.startsWith("PID-7|"))
				patient.setBirthdate(value);
			else if (line.startsWith("PID-8|"))
				patient.setSex(value);
		}
		return patient;
	}

	private static List<Element> elements(Element root, String localName)
	{
		List<Element> list = new ArrayList<Element>();
		// Searches all descendants in any namespace, so the identifier() and byId() lookups also
		// see elements nested below the direct children.
		NodeList nodes = root.getElementsByTagNameNS("*", localName);
		for (int i = 0; i < nodes.getLength(); i++)
			list.add((Element)nodes.item(i));
		return list;
	}

	private static Element byId(Document md, String id)
	{
		for (Element eo : elements(md.getDocumentElement(), "ExtrinsicObject"))
			if (id.equals(eo.getAttribute("id")))
				return eo;
		return null;
	}

	/**
	 * The first ExternalIdentifier with the scheme wins; when there is none, the result is null.
	 */
	private static String identifier(Element object, String scheme)
	{
		for (Element ei : elements(object, "ExternalIdentifier"))
			if (scheme.equals(ei.getAttribute("identificationScheme")))
				return ei.getAttribute("value");
		return null;
	}

	/** The values of a slot of the object itself (not of its classifications). */
	private static List<String> slot(Element object, String name)
	{
		List<String> values = new ArrayList<String>();
		for (Node n = object.getFirstChild(); n != null; n = n.getNextSibling())
		{
			// The Slot must be a direct child, which keeps classification slots out, but its Value
			// elements are gathered at any depth.
			if (n instanceof Element && "Slot".equals(n.getLocalName()) && name.equals(((Element)n).getAttribute("name")))
				for (Element v : elements((Element)n, "Value"))
					values.add(v.getTextContent());
		}
		return values;
	}
}

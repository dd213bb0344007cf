/*
 * Packs an XDM medium into an in-memory ZIP and uploads it through the XDM import plug-in. It then
 * follows the medium through the listing of its patient and documents, the serving of one file by
 * the index request service, and the import of one document under another patient ID. Success is
 * checked from the registry side, by a stored query and a retrieve against the XdsStandIn server.
 * The repository URL in LDAP points at that server only for the test: the outer finally writes it
 * back, and the inner finally removes the uploaded directory even when an assertion fails.
 */
package com.lanbelor.ehr.base.plugin.xdm;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.xdm.access.XdmImportPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmImportPatientContentRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmPatientContentOnMediaRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmPatientOnMediaRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmUploadRequest;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.xds.XdsSourceTest;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.lanbelor.xml.writer.XmlSerializer;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import org.json.JSONObject;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.xds.XdsStandIn;

/**
 * 017's XDM import plug-in in a session: a medium is uploaded, its patient and documents listed,
 * and the chosen document provided and registered for the system patient at the repository named
 * by the affinity domain's XDS source (the XDS stand-in).
 */
public class XdmImportPluginTest
{
	/**
	 * DN of the repository device entry whose xdsRepositoryWsdlURL the test rewrites.
	 */
	private static final String	REPOSITORY	= "xdsDeviceName=Repository,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";

	/**
	 * Both entries get the same source patient fields, so the medium holds one patient, Welby from
	 * the PID-5 family component. The URI slots tie each entry to its file in SUBSET01.
	 */
	private static byte[] medium(DocumentMetadata chosen, DocumentMetadata other) throws Exception
	{
		for (DocumentMetadata entry : Arrays.asList(chosen, other))
		{
			entry.setSourceRecordTargetInfo(Arrays.asList("PID-5|Welby^Marcus", "PID-7|19700101", "PID-8|M"));
		}
		chosen.addCustomSlot("URI", "DOC0001.TXT");
		other.addCustomSlot("URI", "DOC0002.TXT");
		SubmissionSetMetadata set = new SubmissionSetMetadata();
		set.setPatientID(chosen.getPatientID());
		ByteArrayOutputStream metadata = new ByteArrayOutputStream();
		// MetadataCreator turns the two entries and the submission set into the registry XML that
		// becomes METADATA.XML.
		new XmlSerializer().serialize(new MetadataCreator(new DocumentMetadata[] { chosen, other }, set, null).create(), metadata);

		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream out = new ZipOutputStream(zip))
		{
			// README.TXT at the root, then the metadata and both documents under IHE_XDM/SUBSET01,
			// with document names matching the URI slots.
			String[][] files = { { "README.TXT", "medium" }, { "IHE_XDM/SUBSET01/METADATA.XML", metadata.toString() },
					{ "IHE_XDM/SUBSET01/DOC0001.TXT", "consult note" }, { "IHE_XDM/SUBSET01/DOC0002.TXT", "other note" } };
			for (String[] file : files)
			{
				out.putNextEntry(new ZipEntry(file[0]));
				// getBytes uses the platform charset; all the text written here is ASCII.
				out.write(file[1].getBytes());
			}
		}
		return zip.toByteArray();
	}

	private static void repositoryUrl(String url) throws Exception
	{
		// Replaces the URL attribute and then reloads the application configuration, so the
		// plug-ins use the new address.
		EhrBaseFixture.ldap.modify(REPOSITORY, new Modification(ModificationType.REPLACE, "xdsRepositoryWsdlURL", url));
		EhrApplication.getInstance().reloadApplCfgs(new Transaction(new Action("reload"), "test", "test"));
	}

	@Test
	public void theChosenDocumentOfAnUploadedMediumIsImportedForTheSystemPatient() throws Exception
	{
		// Started here since the class has no class-level setup.
		EhrBaseFixture.start();
		DocumentMetadata chosen = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
		DocumentMetadata other = new DocumentMetadata(new JSONObject(XdsSourceTest.ENTRY));
		try (XdsStandIn xds = XdsSourceTest.standIn())
		{
			repositoryUrl(xds.url("/repository/b"));
			EhrSessionBase session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
			XdmImportPluginAccess xdm = (XdmImportPluginAccess) session.getPluginAccess("XdmImportPlugin");

			XdmUploadRequest upload = new XdmUploadRequest();
			upload.setFilename("medium.zip");
			upload.setInputStream(new ByteArrayInputStream(medium(chosen, other)));
			// The returned directory ID names the upload in every later request and in removeFile.
			String dir = xdm.uploadFile(upload, null).getDirectoryID();
			try
			{
				List<EhrPatientClientDto> patients = xdm.getPatientOnMedia(new XdmPatientOnMediaRequest(dir)).getPatients();
				assertEquals(1, patients.size());
				EhrPatientClientDto onMedia = patients.get(0);
				assertEquals("Welby", onMedia.getFamilyName());
				// The patient ID and its domain come from XdsSourceTest.ENTRY, which both entries
				// share.
				assertEquals("4711", onMedia.getPid().get(0).getPatientID());
				assertEquals("1.2.3.4.5.400", onMedia.getPid().get(0).getDomain().getAuthUniversalID());

				List<DocumentClientDto> docs = xdm.getPatientContentOnMedia(new XdmPatientContentOnMediaRequest(dir, onMedia)).getPatientContent().getDocuments();
				assertEquals(2, docs.size());
				DocumentClientDto doc = docs.get(0);
				// The first listed document is the chosen one, matched by its entry UUID.
				assertEquals(chosen.getUUID(), doc.getUUID());
				assertEquals("IHE_XDM/SUBSET01/DOC0001.TXT", doc.getUri());
				assertTrue(doc.isViewable());
				// the medium's file is served with the type its metadata gives, not the one the link names
				HttpURLConnection con = (HttpURLConnection) new URL(EhrBaseFixture.url("").replace("LoaderServlet",
						"XdmIndexRequestService?action=" + URLEncoder.encode("content;" + dir + ";IHE_XDM/SUBSET01;DOC0001.TXT;text/html", "UTF-8"))).openConnection();
				assertEquals("text/plain", con.getContentType());
				assertArrayEquals("consult note".getBytes(), con.getInputStream().readAllBytes());

				// The system patient: ID S-1 in the medium patient's domain, flagged for the local
				// XDS, under which the import provides and registers the document.
				EhrPatientClientDto onSystem = new EhrPatientClientDto();
				EhrPIDClientDto pid = new EhrPIDClientDto();
				pid.setPatientID("S-1");
				EhrDomainClientDto domain = new EhrDomainClientDto();
				domain.setAuthUniversalID("1.2.3.4.5.400");
				pid.setDomain(domain);
				pid.setFlagLocalXDS();
				onSystem.addPid(pid);
				// Only the chosen document and no folders are passed, which the single query hit
				// below confirms.
				xdm.importPatientContentFromMedia(new XdmImportPatientContentRequest(dir, onMedia, onSystem, new FolderClientDto[0], new DocumentClientDto[] { doc }));

				// The patient ID is in CX form, ID^^^&universal ID&ISO, quoted as stored-query
				// values are; hits are counted as ExtrinsicObject elements in any namespace.
				NodeList found = XdsSourceTest.query(xds, XdsQualifiedQuery.FIND_DOCUMENTS, "$XDSDocumentEntryPatientId", "'S-1^^^&1.2.3.4.5.400&ISO'",
						"$XDSDocumentEntryStatus", "('urn:oasis:names:tc:ebxml-regrep:StatusType:Approved')").getElementsByTagNameNS("*", "ExtrinsicObject");
				assertEquals("the other document stays on the medium", 1, found.getLength());
				Element entry = (Element) found.item(0);
				assertFalse("a new entry UUID", entry.getAttribute("id").equals(chosen.getUUID()));
				// Retrieves by the entry's external identifier of that scheme, which must bring
				// back the medium file's bytes.
				assertArrayEquals("consult note".getBytes(), XdsSourceTest.retrieve(xds, XdsSourceTest.identifier(entry, "urn:uuid:2e82c1f6-a085-4c72-9da3-8640a32e42ab")));
			}
			finally
			{
				// Removes the uploaded medium's directory whether or not the assertions held.
				xdm.removeFile(new XdmRequest(dir));
			}
		}
		finally
		{
			// Writes back the $XDS_HOST URL once the XdsStandIn server is closed.
			repositoryUrl("http://$XDS_HOST/rep/b");
		}
	}
}

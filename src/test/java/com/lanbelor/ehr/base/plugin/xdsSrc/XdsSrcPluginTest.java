/*
 * Runs the XdsSrcPlugin of one shared session against an XdsStandIn. Class setup points the LDAP
 * registry and repository device entries at the XdsStandIn's URLs and reloads the application
 * configurations; teardown writes back the $XDS_HOST URLs before closing it. An upload returns a
 * file ID that a submitted document refers to as its URI. After a submit or replace, the results
 * are checked through XdsSourceTest's query, entry and retrieve helpers. The signing test passes
 * documents found through the XdsConsPlugin into sign and then checks the resulting XML documents
 * through the same consumer.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.xdsCons.XdsConsPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsCertificateUploadRequest;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcApRpReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSignReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcUploadRsp;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.xds.XdsSourceTest;
import com.lanbelor.xds.query.stored.XdsQualifiedQuery;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.log.base.Action;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import standin.xds.XdsStandIn;

/**
 * 017's XDS source plug-in in a session: an uploaded file is provided and registered (ITI-41) for
 * the patient's XDS ID at the repository of the affinity domain's XDS source (the XDS stand-in), and
 * then replaced; the stand-in's registry then holds the replacement and the deprecated original.
 * Documents found through the XDS consumer are signed (DSG), and the consumer checks the signatures.
 */
public class XdsSrcPluginTest
{
	/**
	 * Distinguished names of the two device entries whose WSDL URL attributes devices replaces.
	 */
	private static final String	REGISTRY	= "xdsDeviceName=Registry,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";
	private static final String	REPOSITORY	= "xdsDeviceName=Repository,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";

	/**
	 * These are created once in start and shared by both tests, so both run against the same
	 * session and the same XdsStandIn.
	 */
	private static XdsStandIn			xds;
	private static EhrSessionBase		session;
	private static XdsSrcPluginAccess	xdsSrc;

	@BeforeClass
	public static void start() throws Exception
	{
		// The fixture has to be started first because devices writes through EhrBaseFixture.ldap
		// and reloads through EhrApplication.
		EhrBaseFixture.start();
		xds = XdsSourceTest.standIn();
		devices(xds.url("/registry/b"), xds.url("/repository/b"));
		session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		xdsSrc = (XdsSrcPluginAccess) session.getPluginAccess("XdsSrcPlugin");
	}

	@AfterClass
	public static void stop() throws Exception
	{
		devices("http://$XDS_HOST/reg/b", "http://$XDS_HOST/rep/b");
		xds.close();
	}

	/**
	 * Replaces both URL attributes first and then reloads the application configurations, so the
	 * reload runs after both LDAP changes are in place.
	 */
	private static void devices(String registry, String repository) throws Exception
	{
		EhrBaseFixture.ldap.modify(REGISTRY, new Modification(ModificationType.REPLACE, "xdsRegistryWsdlURL", registry));
		EhrBaseFixture.ldap.modify(REPOSITORY, new Modification(ModificationType.REPLACE, "xdsRepositoryWsdlURL", repository));
		EhrApplication.getInstance().reloadApplCfgs(new Transaction(new Action("reload"), "test", "test"));
	}

	/**
	 * No domain type is set here, yet the submitted IDs are expected with an &ISO suffix.
	 */
	private static EhrPIDClientDto pid(String id, String domain)
	{
		EhrDomainClientDto d = new EhrDomainClientDto();
		d.setAuthUniversalID(domain);
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(id);
		pid.setDomain(d);
		return pid;
	}

	/**
	 * One text/plain document whose URI is an upload's file ID; it sets no unique ID, so the tests
	 * read the unique ID and UUID back from the submit response.
	 */
	private static SourceSubmissionClientDto submission(String fileID)
	{
		DocumentClientDto doc = new DocumentClientDto();
		doc.setUri(fileID);
		doc.setMimeType("text/plain");
		doc.setClassCode(new IHEClassificationClientDto("11488-4", "Consult note", new String[] { "2.16.840.1.113883.6.1" }));
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		submission.getDocuments().add(doc);
		return submission;
	}

	/** The relation (type and target) of the document entry, from the stand-in's registry. */
	private static String association(XdsStandIn xds, String uuid) throws Exception
	{
		// Runs the related-documents stored query for the entry's UUID, limited to RPLC
		// associations, and takes the first Association element of the result.
		NodeList as = XdsSourceTest.query(xds, XdsQualifiedQuery.GET_RELATED_DOCUMENTS, "$XDSDocumentEntryEntryUUID", "'" + uuid + "'", "$AssociationTypes",
				"('urn:ihe:iti:2007:AssociationType:RPLC')").getElementsByTagNameNS("*", "Association");
		Element a = (Element) as.item(0);
		// Gives "type target" only when the given entry is the association's source, so for a
		// replacement it names the entry it replaced; otherwise it gives null. With no Association
		// at all, item(0) is null and getAttribute throws a NullPointerException.
		return a.getAttribute("sourceObject").equals(uuid) ? a.getAttribute("associationType") + " " + a.getAttribute("targetObject") : null;
	}

	@Test
	public void anUploadedFileIsProvidedAndRegisteredForThePatientsXdsIdAndThenReplaced() throws Exception
	{
		// The patient has a local PI PID and a local XDS PID. The submission should carry the XDS
		// one as patient ID and the local one as source record target.
		EhrPatientClientDto patient = new EhrPatientClientDto();
		EhrPIDClientDto local = pid("4711", "1.2.3.4.5.100");
		local.setFlagLocalPI();
		EhrPIDClientDto xdsId = pid("X99", "1.2.3.4.5.400");
		xdsId.setFlagLocalXDS();
		patient.addPid(local);
		patient.addPid(xdsId);

		XdsSrcUploadRsp upload = xdsSrc.uploadFile(new ByteArrayInputStream("consult note".getBytes()));
		assertEquals("text/plain", upload.getMimeType());
		// The first document in the submit response holds the UUID and unique ID that every later
		// registry and repository lookup uses.
		DocumentClientDto submitted = xdsSrc.submit(new XdsSrcSubmitReq(patient, submission(upload.getFileID()))).getDocumentList().get(0);

		assertArrayEquals("consult note".getBytes(), XdsSourceTest.retrieve(xds, submitted.getUniqueId()));
		assertEquals("X99^^^&1.2.3.4.5.400&ISO", submitted.getPatientId());
		assertEquals("4711^^^&1.2.3.4.5.100&ISO", submitted.getSourceRecordTargetId());
		Element entry = XdsSourceTest.entry(xds, submitted.getUUID());
		assertTrue(entry.getElementsByTagNameNS("*", "Classification").getLength() > 0);

		String replacement = xdsSrc.uploadFile(new ByteArrayInputStream("%PDF-1.4 corrected".getBytes())).getFileID();
		SourceSubmissionClientDto second = submission(replacement);
		// replace takes the patient, the earlier submitted document and a new submission. It
		// should leave an RPLC association from the new entry to the old UUID and mark the old
		// entry Deprecated.
		DocumentClientDto replacing = xdsSrc.replace(new XdsSrcApRpReq(patient, submitted, second)).getDocumentList().get(0);
		assertEquals("urn:ihe:iti:2007:AssociationType:RPLC " + submitted.getUUID(), association(xds, replacing.getUUID()));
		assertArrayEquals("%PDF-1.4 corrected".getBytes(), XdsSourceTest.retrieve(xds, replacing.getUniqueId()));
		assertEquals("urn:oasis:names:tc:ebxml-regrep:StatusType:Deprecated", XdsSourceTest.entry(xds, submitted.getUUID()).getAttribute("status"));
		try
		{
			// The replacement's file ID was already used by replace, and submitting it again is
			// expected to fail with UNKNOWN_FILE, so an uploaded file serves one submission only.
			xdsSrc.submit(new XdsSrcSubmitReq(patient, submission(replacement)));
			fail("a submitted file is gone");
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("UNKNOWN_FILE"));
		}
	}

	@Test
	public void documentsRetrievedThroughTheConsumerAreSignedAndTheSignatureHolds() throws Exception
	{
		XdsConsPluginAccess xdsCons = (XdsConsPluginAccess) session.getPluginAccess("XdsConsPlugin");
		EhrPatientClientDto patient = new EhrPatientClientDto();
		EhrPIDClientDto xdsId = pid("S1", "1.2.3.4.5.400");
		xdsId.setFlagLocalXDS();
		patient.addPid(xdsId);
		// Two documents are submitted under XDS ID S1, which the other test does not use, so the
		// consumer query should find exactly these two.
		for (String content : new String[] { "first report", "second report" })
			xdsSrc.submit(new XdsSrcSubmitReq(patient, submission(xdsSrc.uploadFile(new ByteArrayInputStream(content.getBytes())).getFileID())));
		List<DocumentClientDto> signed = xdsCons.queryPatientContent(new EhrXdsQDocumentRq(patient.getPid(), new XdsQArgsDocument())).getResponseData().getDocuments();
		assertEquals(2, signed.size());

		// a key pair with its certificate, made by the JDK's keytool
		File store = new File("target/xdssrc-dsg.p12");
		store.delete();
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", store.getPath(), "-storepass", "secret",
		        "-alias", "dsg", "-keyalg", "RSA", "-dname", "CN=Signer").inheritIO().start().waitFor());
		XdsCertificateUploadRequest upload = new XdsCertificateUploadRequest();
		upload.setCertificateInputStream(new FileInputStream(store));
		upload.setCertificatePassword("secret");
		upload.setEventCode("1.2.840.10065.1.12.1.1");
		// The directory ID returned for the uploaded keystore is what the sign request names to
		// select the signing key.
		String storeID = xdsSrc.uploadSignatureCertificate(upload).getDirectoryID();
		// Both documents from the consumer query are signed in one request, and one success entry
		// is expected per document.
		assertEquals(2, xdsSrc.sign(new XdsSrcSignReq(patient, signed, storeID)).getResponseDetail().getListSuccess().size());

		int signatures = 0;
		for (DocumentClientDto doc : xdsCons.queryPatientContent(new EhrXdsQDocumentRq(patient.getPid(), new XdsQArgsDocument())).getResponseData().getDocuments())
		{
			// The second query returns the originals and the signatures; only the text/xml entries
			// are counted and verified, and two are expected, one for each signed document.
			if (!"text/xml".equals(doc.getMimeType()))
				continue;
			signatures++;
			assertTrue(xdsCons.verifySignatureIntegrity(new EhrXdsSignatureIntegrityVerificationReq(doc)).isValid());
			EhrXdsSignatureUnmodifiedVerificationReq rq = new EhrXdsSignatureUnmodifiedVerificationReq(doc);
			// The unmodified check is given all the originals that were signed; its reason text
			// appears if the assertion fails.
			rq.getSignedDocuments().addAll(signed);
			EhrXdsSignatureUnmodifiedVerificationRsp rsp = xdsCons.verifySignatureUnmodified(rq);
			assertTrue(rsp.getReason(), rsp.isValid());
		}
		assertEquals(2, signatures);
	}
}

/*
 * Shares one XdsStandIn server, one session and its consumer plug-in across all tests. Class setup
 * points the LDAP registry and repository devices at the server, moves user.home below target and
 * submits two documents for different patients. Tests add documents only under patients other than
 * 4711, so _query's check for exactly one 4711 document holds in any order. Tests that need other
 * settings change a key, build a second session from it and restore the key in finally. Teardown
 * restores LDAP, closes the server and resets user.home.
 */
package com.lanbelor.ehr.base.plugin.xdsCons;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.ehr.base.EhrBaseFixture;
import com.lanbelor.ehr.base.plugin.dataStore.DataStorePluginAccess;
import com.lanbelor.ehr.base.plugin.dataStore.data.SDSReadRq;
import com.lanbelor.ehr.base.plugin.reporting.data.ReportRsp;
import com.lanbelor.ehr.base.plugin.xdm.access.XdmExportPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.access.XdmImportPluginAccess;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmExportContentRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmImportPatientContentRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmPatientContentOnMediaRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmPatientOnMediaRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmRequest;
import com.lanbelor.ehr.base.plugin.xdm.request.XdmUploadRequest;
import com.lanbelor.ehr.base.plugin.xdm.response.XdmExportContentResponse;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrTrigger3DReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIDecryptedRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsIRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQArgsReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQDocumentRq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsQRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsRetrRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureIntegrityVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureUnmodifiedVerificationReq;
import com.lanbelor.ehr.base.plugin.xdsCons.data.EhrXdsSignatureUnmodifiedVerificationRsp;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsDecryptRequest;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsDocument;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsQArgsMPQ;
import com.lanbelor.ehr.base.plugin.xdsCons.data.XdsReportReq;
import com.lanbelor.ehr.base.plugin.xdsCons.handler.PreRetrieveStoreObj;
import com.lanbelor.ehr.base.plugin.xdsCons.mapper.EhrXdsDocValidator;
import com.lanbelor.ehr.base.plugin.xdsCons.worker.EhrXdsRetrieveListener;
import com.lanbelor.ehr.base.plugin.xdsSrc.XdsSrcPluginAccess;
import com.lanbelor.ehr.base.plugin.xdsSrc.data.XdsSrcSubmitReq;
import com.lanbelor.ehr.base.session.EhrApplication;
import com.lanbelor.ehr.base.session.EhrSessionBase;
import com.lanbelor.ehr.base.session.StandInUser;
import com.lanbelor.ehr.shared.exception.EhrException;
import com.lanbelor.ehr.shared.transfer.pixpat.EhrPatientRsp;
import com.lanbelor.xds.XdsSourceTest;
import com.lanbelor.xds.util.OIDFactory;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtoehr.xds.FolderClientDto;
import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;
import com.melvitro.cldtoehr.xds.SourceSubmissionClientDto;
import com.melvitro.cldtoehr.xdsi.XdsIFrameClientDto;
import com.melvitro.log.base.Action;
import com.sun.net.httpserver.HttpServer;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.imageio.ImageIO;
import javax.xml.crypto.OctetStreamData;
import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Manifest;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.apache.xml.security.encryption.XMLCipher;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import standin.xds.XdsStandIn;

/**
 * The XDS consumer plug-in of a session (033) against the XDS stand-in that the LDAP devices point
 * at, its documents provided and registered by the session's XDS source: stored query, retrieve,
 * the loadDoc link through the loader servlet, RAD-69 and WADO.
 */
public class XdsConsPluginTest
{
	/**
	 * Device entries whose URL attributes _devices rewrites.
	 */
	private static final String			REG_DN	= "xdsDeviceName=Registry,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";
	private static final String			REP_DN	= "xdsDeviceName=Repository,ou=devices,ou=xdsConfiguration,dc=ehr,dc=example";
	/**
	 * Patient 4711 in domain 1.2.3.4.5.400 in CX form, as the query reports a document's patient
	 * ID.
	 */
	private static final String			PID		= "4711^^^&1.2.3.4.5.400&ISO";

	private static XdsStandIn			xds;
	private static EhrSessionBase		session;
	private static XdsConsPluginAccess	plugin;
	/**
	 * user.home as found before start changed it; stop puts it back.
	 */
	private static String				home;

	@BeforeClass
	public static void start() throws Exception
	{
		EhrBaseFixture.start();
		xds = XdsSourceTest.standIn();
		// The devices are set before the session is made, so the submissions below go to the
		// XdsStandIn server.
		_devices(xds.url("/registry/b"), xds.url("/repository/b"));
		// the XDM export share lies below the user's home
		home = System.getProperty("user.home");
		// A path relative to the working directory; the export test looks for the export folder
		// below it.
		System.setProperty("user.home", new File("target/xdscons-home").getAbsolutePath());
		session = new EhrSessionBase(new StandInUser(EhrBaseFixture.settings));
		plugin = (XdsConsPluginAccess) session.getPluginAccess("XdsConsPlugin");
		// A query for 4711 that also returned the other patient's document would fail _query's
		// size check.
		_submit("1.2.3.4.5.400.7.1", "4711", "text/plain", "discharge letter".getBytes(), null);
		_submit("1.2.3.4.5.400.7.2", "other", "text/plain", "not this patient's".getBytes(), null);
	}

	@AfterClass
	public static void stop() throws Exception
	{
		// Writes the $XDS_HOST URLs back before the server they pointed at closes.
		_devices("http://$XDS_HOST/reg/b", "http://$XDS_HOST/rep/b");
		xds.close();
		System.setProperty("user.home", home);
	}

	/**
	 * Rewrites both device URLs and then reloads the application configuration. It is used in
	 * setup, in teardown and around the second server in the export test.
	 */
	private static void _devices(String registry, String repository) throws Exception
	{
		EhrBaseFixture.ldap.modify(REG_DN, new Modification(ModificationType.REPLACE, "xdsRegistryWsdlURL", registry));
		EhrBaseFixture.ldap.modify(REP_DN, new Modification(ModificationType.REPLACE, "xdsRepositoryWsdlURL", repository));
		EhrApplication.getInstance().reloadApplCfgs(new Transaction(new Action("reload"), "test", "test"));
	}

	/**
	 * Provides and registers a document for the patient (an XDS ID of 1.2.3.4.5.400) through the
	 * session's XDS source; it gives the document as the consumer names it for a retrieve.
	 */
	private static DocumentClientDto _submit(String uniqueId, String patientId, String mimeType, byte[] content, String confidentialityCode) throws Exception
	{
		// Taken from the shared session, so submissions go to whatever devices _devices last set.
		XdsSrcPluginAccess source = (XdsSrcPluginAccess) session.getPluginAccess("XdsSrcPlugin");
		DocumentClientDto doc = new DocumentClientDto();
		// The content is uploaded first, and the file ID it gives becomes the document's URI in
		// the submission.
		doc.setUri(source.uploadFile(new ByteArrayInputStream(content)).getFileID());
		doc.setUniqueId(uniqueId);
		doc.setMimeType(mimeType);
		// Every submitted document gets class code 11488-4 in code system 2.16.840.1.113883.6.1,
		// which the multi-patient test relies on when it asks for 18842-5.
		doc.setClassCode(new IHEClassificationClientDto("11488-4", "Consult note", new String[] { "2.16.840.1.113883.6.1" }));
		// With a null code, no confidentiality code is set at all.
		if (confidentialityCode != null)
			doc.setConfidentialityCode(new ArrayList<IHEClassificationClientDto>(
			        List.of(new IHEClassificationClientDto(confidentialityCode, null, new String[] { "2.16.840.1.113883.5.25" }))));
		SourceSubmissionClientDto submission = new SourceSubmissionClientDto();
		submission.getDocuments().add(doc);
		EhrPatientClientDto patient = new EhrPatientClientDto();
		EhrPIDClientDto pid = _pid(patientId);
		// setFlagLocalXDS marks the PID that submit registers the document under.
		pid.setFlagLocalXDS();
		patient.addPid(pid);
		source.submit(new XdsSrcSubmitReq(patient, submission));
		// A new DTO carrying only the unique ID and repository unique ID 1.2.3.4.5.300 is
		// returned, not the submitted one.
		DocumentClientDto retrievable = new DocumentClientDto();
		retrievable.setUniqueId(uniqueId);
		retrievable.setRepositoryUniqueId("1.2.3.4.5.300");
		return retrievable;
	}

	private static EhrPIDClientDto _pid(String patientId)
	{
		EhrPIDClientDto pid = new EhrPIDClientDto();
		pid.setPatientID(patientId);
		EhrDomainClientDto dom = new EhrDomainClientDto();
		dom.setAuthUniversalID("1.2.3.4.5.400");
		pid.setDomain(dom);
		return pid;
	}

	/**
	 * Queries patient 4711 and asserts exactly one hit, the letter submitted in start.
	 */
	private static DocumentClientDto _query() throws Exception
	{
		List<DocumentClientDto> docs = _query(plugin, "4711");
		assertEquals(1, docs.size());
		return docs.get(0);
	}

	private static List<DocumentClientDto> _query(XdsConsPluginAccess plugin, String patientId) throws Exception
	{
		return _queryRsp(plugin, patientId).getResponseData().getDocuments();
	}

	/**
	 * Builds a document query for one PID in domain 1.2.3.4.5.400, restricted to Approved entries.
	 */
	private static EhrXdsQRsp _queryRsp(XdsConsPluginAccess plugin, String patientId) throws Exception
	{
		ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
		pids.add(_pid(patientId));
		XdsQArgsDocument args = new XdsQArgsDocument();
		args.setDocumentStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });

		return plugin.queryPatientContent(new EhrXdsQDocumentRq(pids, args));
	}

	@Test
	public void storedQueryFindsThePatientsDocumentsAndRetrieveReadsOne() throws Exception
	{
		DocumentClientDto doc = _query();
		assertEquals("1.2.3.4.5.400.7.1", doc.getUniqueId());
		assertEquals(PID, doc.getPatientId());
		assertEquals("1.2.3.4.5.300", doc.getRepositoryUniqueId());
		assertEquals("11488-4", doc.getClassCode().getNodeRepresentation());
		assertEquals(1, doc.getEhrDocStatusIntValue());
		assertTrue(doc.isVisible() && doc.isViewable());
		// The loader link is relative: the servlet name, then the loadDoc action and its
		// parameters.
		assertTrue(doc.getLoaderUri().startsWith("LoaderServlet?Act=loadDoc&"));

		final ByteArrayOutputStream got = new ByteArrayOutputStream();
		// retrieveDocument streams the content into loadDocument; loadImage does nothing here.
		EhrXdsRetrRsp rsp = plugin.retrieveDocument(new EhrXdsRetrReq(doc), new EhrXdsRetrieveListener()
		{
			public void loadDocument(InputStream docStream) throws Exception
			{
				docStream.transferTo(got);
			}

			public void loadImage(InputStream imageStream)
			{
			}
		});
		assertEquals("discharge letter", got.toString());
		assertEquals("text/plain", rsp.getMimeType());
	}

	@Test
	public void reportOfAPatientContentListsItsDocumentsFields() throws Exception
	{
		// a unique ID as the XDS source makes one, shown whole
		String uniqueId = OIDFactory.getInstance().newOID();
		// Patient 4713 has only this document, so the report lists one entry.
		_submit(uniqueId, "4713", "text/plain", "progress note".getBytes(), null);
		// The query's response data goes straight into the report, rendered with the
		// PatientContent.jrxml template; only the first page's text is checked.
		ReportRsp report = plugin.createReport(new XdsReportReq(_queryRsp(plugin, "4713").getResponseData(), "PatientContent.jrxml"));
		String pdf = new com.lowagie.text.pdf.parser.PdfTextExtractor(new com.lowagie.text.pdf.PdfReader(report.getReport())).getTextFromPage(1);
		assertTrue(pdf, pdf.contains("11488-4") && pdf.contains("text/plain") && pdf.contains(uniqueId));
	}

	@Test
	public void loaderUriOfAFoundDocumentServesItThroughTheLoaderServlet() throws Exception
	{
		DocumentClientDto doc = _query();
		// EhrBaseFixture.url appends to the loader servlet's address, so the link's own
		// LoaderServlet prefix is cut off first.
		HttpURLConnection con = (HttpURLConnection) new URL(EhrBaseFixture.url(doc.getLoaderUri().substring("LoaderServlet".length()))).openConnection();
		assertEquals(200, con.getResponseCode());
		// startsWith allows a charset parameter after the type.
		assertTrue(con.getContentType().startsWith("text/plain"));
		try (InputStream in = con.getInputStream())
		{
			assertEquals("discharge letter", new String(in.readAllBytes()));
		}
	}

	@Test
	public void repositoryErrorFailsTheRetrieve() throws Exception
	{
		DocumentClientDto doc = _query();
		// Only this local copy changes; the repository holds no document with this unique ID, and
		// its error code reaches the EhrException message.
		doc.setUniqueId("1.2.3.4.5.400.7.99");
		try
		{
			plugin.retrieveDocument(new EhrXdsRetrReq(doc), null);
			fail("the repository has no such document");
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("XDSDocumentUniqueIdError"));
		}
	}

	@Test
	public void xdmExportZipsTheDocumentsWithTheirMetadataForOneDownloadAndTheMediumImports() throws Exception
	{
		DocumentClientDto doc = _query();
		EhrPatientClientDto patient = new EhrPatientClientDto();
		patient.setFamilyName("Welby");
		XdmExportContentResponse rsp = ((XdmExportPluginAccess) session.getPluginAccess("XdmExportPlugin"))
		        .exportPatientContent(new XdmExportContentRequest(patient, null, Collections.singletonList(doc)));
		// The link names the export's directory and ZIP file as given in the same response.
		assertTrue(rsp.getDownloadUrl().startsWith("LoaderServlet?Act=xdmDownload&dir=" + rsp.getDir() + "&zip=" + rsp.getFile()));

		HttpURLConnection con = (HttpURLConnection) new URL(EhrBaseFixture.url(rsp.getDownloadUrl().substring("LoaderServlet".length()))).openConnection();
		assertEquals(200, con.getResponseCode());
		Map<String, String> entries = new HashMap<String, String>();
		byte[] medium = con.getInputStream().readAllBytes();
		try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(medium)))
		{
			// Reads each entry into a map from path to text; readAllBytes on a ZipInputStream
			// stops at the end of the current entry.
			for (ZipEntry e = zip.getNextEntry(); e != null; e = zip.getNextEntry())
				entries.put(e.getName(), new String(zip.readAllBytes()));
		}
		assertEquals("discharge letter", entries.get("IHE_XDM/SUBSET01/DOC0001.TXT"));
		// The metadata carries the letter's unique ID as an attribute value.
		assertTrue(entries.get("IHE_XDM/SUBSET01/METADATA.XML").contains("value=\"1.2.3.4.5.400.7.1\""));
		assertTrue(entries.containsKey("INDEX.HTM") && entries.containsKey("README.TXT"));
		// served once: the servlet removes the export after sending it
		File dir = new File(System.getProperty("user.home"), ".Tiani-Spirit/ehr/xdm/" + rsp.getDir());
		// Deletion may lag the response, so the test polls up to 50 times at 100 ms, five seconds
		// in all, before asserting the directory is gone.
		for (int i = 0; i < 50 && dir.exists(); i++)
			Thread.sleep(100);
		assertFalse(dir.exists());

		// the medium imports: its patient and document, provided and registered for that patient
		XdmImportPluginAccess xdm = (XdmImportPluginAccess) session.getPluginAccess("XdmImportPlugin");
		XdmUploadRequest upload = new XdmUploadRequest();
		upload.setInputStream(new ByteArrayInputStream(medium));
		// The downloaded bytes themselves are uploaded, so the medium the servlet produced is what
		// gets imported.
		String id = xdm.uploadFile(upload, null).getDirectoryID();
		// A second XdsStandIn server receives the import, so finding the letter there shows that
		// the import provided it.
		try (XdsStandIn other = XdsSourceTest.standIn())
		{
			EhrPatientClientDto onMedia = xdm.getPatientOnMedia(new XdmPatientOnMediaRequest(id)).getPatients().get(0);
			assertEquals("Welby", onMedia.getFamilyName());
			// Flagged for the local XDS, so the on-media patient can also serve as the system
			// patient in the import below.
			onMedia.getPid().get(0).setFlagLocalXDS();
			List<DocumentClientDto> docs = xdm.getPatientContentOnMedia(new XdmPatientContentOnMediaRequest(id, onMedia)).getPatientContent().getDocuments();
			// The devices switch only after the listing, right before the import provides and
			// registers.
			_devices(other.url("/registry/b"), other.url("/repository/b"));
			xdm.importPatientContentFromMedia(new XdmImportPatientContentRequest(id, onMedia, onMedia, new FolderClientDto[0], docs.toArray(new DocumentClientDto[0])));
			assertEquals("discharge letter", new String(XdsSourceTest.retrieve(other, "1.2.3.4.5.400.7.1")));
		}
		finally
		{
			// Runs after the second server is closed: points the devices back at the shared server
			// and removes the uploaded medium.
			_devices(xds.url("/registry/b"), xds.url("/repository/b"));
			xdm.removeFile(new XdmRequest(id));
		}
	}

	/**
	 * A signature document (XML-DSig, the certificate in its key info) over the given content as
	 * the document of the unique id, referenced as in DSG by a manifest that SignedInfo references,
	 * provided and registered as the document signatureUniqueId. A forged content, where given, is
	 * what the manifest names after the signing.
	 */
	private static DocumentClientDto _signature(KeyStore store, String signatureUniqueId, String signedUniqueId, String signedContent, String forgedContent)
	        throws Exception
	{
		XMLSignatureFactory f = XMLSignatureFactory.getInstance("DOM");
		// The manifest holds a single SHA-256 reference to urn:oid: followed by the signed
		// document's unique ID, and its Id is manifest.
		Manifest manifest = f.newManifest(Collections.singletonList(f.newReference("urn:oid:" + signedUniqueId, f.newDigestMethod(DigestMethod.SHA256, null))), "manifest");
		// SignedInfo covers only the manifest, through a same-document reference typed as
		// Manifest, so the signed content is bound through the manifest's digest.
		Reference ref = f.newReference("#manifest", f.newDigestMethod(DigestMethod.SHA256, null), null, Manifest.TYPE, null);
		SignedInfo si = f.newSignedInfo(f.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
		        f.newSignatureMethod("http://www.w3.org/2001/04/xmldsig-more#rsa-sha256", null), Collections.singletonList(ref));
		KeyInfoFactory kif = f.getKeyInfoFactory();
		// The certificate under alias dsg goes into an X509Data key info, which carries the
		// verifying key inside the signature.
		KeyInfo ki = kif.newKeyInfo(Collections.singletonList(kif.newX509Data(Collections.singletonList(store.getCertificate("dsg")))));
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document sigDoc = dbf.newDocumentBuilder().newDocument();
		sigDoc.appendChild(sigDoc.createElementNS("urn:test", "SignatureDocument"));
		// Signs with the private key under alias dsg, password secret, into the SignatureDocument
		// root.
		DOMSignContext ctx = new DOMSignContext(store.getKey("dsg", "secret".toCharArray()), sigDoc.getDocumentElement());
		// References starting with # are resolved in the document by the factory's default
		// dereferencer; every other URI, here the urn:oid reference, gets signedContent's bytes,
		// so the manifest digest is taken over that text.
		ctx.setURIDereferencer((uriRef, c) -> uriRef.getURI().startsWith("#") ? f.getURIDereferencer().dereference(uriRef, c)
		        : new OctetStreamData(new ByteArrayInputStream(signedContent.getBytes())));
		// The manifest travels in an Object element of the signature, where the #manifest
		// reference finds it.
		f.newXMLSignature(si, ki, Collections.singletonList(f.newXMLObject(Collections.singletonList(manifest), null, null, null)), null, null).sign(ctx);
		// Overwrites the DigestValue, the last child of the manifest's last Reference, with
		// forgedContent's SHA-256. The DOM is built in code with no whitespace nodes, so
		// getLastChild reaches those elements, and the manifest no longer matches SignedInfo.
		if (forgedContent != null)
			sigDoc.getElementsByTagNameNS(XMLSignature.XMLNS, "Manifest").item(0).getLastChild().getLastChild()
			        .setTextContent(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(forgedContent.getBytes())));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(sigDoc), new StreamResult(xml));
		// Submitted as text/xml under patient signature, returning a retrievable DTO like any
		// other document.
		return _submit(signatureUniqueId, "signature", "text/xml", xml.toByteArray(), null);
	}

	@Test
	public void signatureDocumentIsCheckedAgainstItsKeyAndTheSignedDocuments() throws Exception
	{
		DocumentClientDto signed = _query();
		// a key pair with its certificate, made by the JDK's keytool
		File ks = new File("target/xdscons-dsg.jks");
		// Deleted first, since keytool refuses to generate a pair under an alias the keystore
		// already holds.
		ks.delete();
		// Exit code 0 means keytool created the pair; the key password equals the store password.
		assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keystore", ks.getPath(), "-storepass", "secret",
		        "-keypass", "secret", "-alias", "dsg", "-keyalg", "RSA", "-dname", "CN=Signer").inheritIO().start().waitFor());
		// Read as PKCS12, the type keytool writes by default in current JDKs, whatever the file's
		// extension.
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new java.io.FileInputStream(ks))
		{
			store.load(in, "secret".toCharArray());
		}
		// Signed over exactly the text the repository holds, so both checks below pass.
		DocumentClientDto signature = _signature(store, "1.2.3.4.5.400.7.3", signed.getUniqueId(), "discharge letter", null);

		assertTrue(plugin.verifySignatureIntegrity(new EhrXdsSignatureIntegrityVerificationReq(signature)).isValid());
		EhrXdsSignatureUnmodifiedVerificationReq rq = new EhrXdsSignatureUnmodifiedVerificationReq(signature);
		rq.getSignedDocuments().add(signed);
		assertTrue(plugin.verifySignatureUnmodified(rq).isValid());

		// signed as another content than the repository holds
		rq = new EhrXdsSignatureUnmodifiedVerificationReq(_signature(store, "1.2.3.4.5.400.7.5", signed.getUniqueId(), "discharge letter, changed", null));
		rq.getSignedDocuments().add(signed);
		EhrXdsSignatureUnmodifiedVerificationRsp rsp = plugin.verifySignatureUnmodified(rq);
		assertFalse(rsp.isValid());
		// The reason names the failing reference: the manifest's urn:oid entry, whose digest is of
		// the changed text.
		assertEquals("DOCUMENT_MODIFIED urn:oid:" + signed.getUniqueId(), rsp.getReason());

		// the manifest changed after the signing to name the repository's content
		rq = new EhrXdsSignatureUnmodifiedVerificationReq(_signature(store, "1.2.3.4.5.400.7.6", signed.getUniqueId(), "discharge letter, changed", "discharge letter"));
		rq.getSignedDocuments().add(signed);
		rsp = plugin.verifySignatureUnmodified(rq);
		assertFalse(rsp.isValid());
		// Here the urn:oid digest matches the repository but the manifest no longer matches
		// SignedInfo, so the reason names #manifest instead.
		assertEquals("DOCUMENT_MODIFIED #manifest", rsp.getReason());
	}

	@Test
	public void documentOfADeniedConfidentialityIsShownWithoutMetadataAndNotRetrieved() throws Exception
	{
		_submit("1.2.3.4.5.400.8.1", "4712", "text/plain", "normal".getBytes(), null);
		// Confidentiality code V in code system 2.16.840.1.113883.5.25; the other 4712 document
		// has no code.
		_submit("1.2.3.4.5.400.8.2", "4712", "text/plain", "very restricted".getBytes(), "V");
		String key = "XdsConsPlugin/XDS-CONSUMER/Special-Features/checkTBPermissions";
		// The flag is on only while the checking session is made. The query below runs after the
		// reset and is still checked, so the plug-in keeps the value it read then, and later
		// sessions are made without the check.
		EhrBaseFixture.settings.setProperty(key, "true");
		XdsConsPluginAccess checking;
		try
		{
			checking = (XdsConsPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("XdsConsPlugin");
		}
		finally
		{
			EhrBaseFixture.settings.setProperty(key, "false");
		}
		List<DocumentClientDto> docs = _query(checking, "4712");
		assertEquals(2, docs.size());
		// The test expects the unrestricted document first, in submission order.
		DocumentClientDto normal = docs.get(0), denied = docs.get(1);
		assertTrue(normal.isVisible() && normal.isViewable());
		assertEquals("1.2.3.4.5.400.8.1", normal.getUniqueId());
		assertFalse(denied.isVisible() || denied.isViewable());
		assertEquals(EhrXdsDocValidator.DOC_NOT_VISIBLE_URI, denied.getLoaderUri());
		// The denied entry keeps its place in the list but loses its unique ID and class code,
		// while its status still reads 1.
		assertEquals(null, denied.getUniqueId());
		assertEquals(null, denied.getClassCode());
		assertEquals(1, denied.getEhrDocStatusIntValue());
		try
		{
			// Retrieving the masked DTO fails with a message carrying DOC_NOT_VISIBLE_URI.
			checking.retrieveDocument(new EhrXdsRetrReq(denied), null);
			fail("a document the user may not see is not retrieved");
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains(EhrXdsDocValidator.DOC_NOT_VISIBLE_URI));
		}
	}

	@Test
	public void encryptedReportRetrievedInAdvanceIsDecryptedWithTheUploadedKey() throws Exception
	{
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		// A new AES-128 key each run; its raw encoded bytes are uploaded later as the SYMMETRIC
		// certificate.
		kg.init(128);
		SecretKey key = kg.generateKey();
		// Initialises the XML security library before XMLCipher is used.
		org.apache.xml.security.Init.init();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document report = dbf.newDocumentBuilder().parse(new ByteArrayInputStream("<report>secret findings</report>".getBytes()));
		XMLCipher cipher = XMLCipher.getInstance(XMLCipher.AES_128);
		cipher.init(XMLCipher.ENCRYPT_MODE, key);
		// With content false, the whole report element, not only its text, is replaced by an
		// EncryptedData element.
		cipher.doFinal(report, report.getDocumentElement(), false);
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(report), new StreamResult(xml));
		DocumentClientDto doc = _submit("1.2.3.4.5.400.7.4", "enc", "text/xml", xml.toByteArray(), null);

		// Fetches the document ahead of time into the data store; the returned link names the
		// store entry.
		String uri = plugin.preRetrieveDocument(new EhrXdsRetrReq(doc)).getPreRetrDocLoadUri();
		assertTrue(uri, uri.startsWith("LoaderServlet?Act=loadPreLoadedDoc&dataStoreId="));
		// Takes everything after the = that follows dataStoreId; for example,
		// LoaderServlet?Act=loadPreLoadedDoc&dataStoreId=42 gives 42.
		String storeId = uri.substring(uri.indexOf('=', uri.indexOf("dataStoreId")) + 1);

		XdsDecryptRequest rq = new XdsDecryptRequest(storeId);
		rq.setCertificateType("SYMMETRIC");
		rq.setCertificateInputStream(new ByteArrayInputStream(key.getEncoded()));
		// Decryption yields a new store entry, whose ID is cut from the returned link in the same
		// way.
		String decrypted = plugin.uploadReportDecryptCertificate(rq).getPreRetrDocLoadUri();
		DataStorePluginAccess ds = (DataStorePluginAccess) session.getPluginAccess("DataStorePlugin");
		SDSReadRq read = new SDSReadRq();
		read.setDataStoreArea(ds.getSessionArea());
		read.setStoreID(decrypted.substring(decrypted.indexOf('=', decrypted.indexOf("dataStoreId")) + 1));
		// A one-slot array lets the lambda set the result while the variable stays effectively
		// final.
		final byte[][] got = new byte[1][];
		// The stored object is a PreRetrieveStoreObj whose document bytes hold the decrypted XML
		// with the report element restored.
		ds.readData(read, (in, obj) -> got[0] = ((PreRetrieveStoreObj) obj).getDocBytes(), null);
		assertTrue(new String(got[0]), new String(got[0]).contains("<report>secret findings</report>"));

		rq = new XdsDecryptRequest(storeId);
		rq.setCertificateType("SYMMETRIC");
		// A 16-byte key that the test treats as the wrong one.
		rq.setCertificateInputStream(new ByteArrayInputStream(new byte[16]));
		// Either outcome passes: an EhrException from the failed decryption, caught below, or a
		// new store entry that must not contain the report's text.
		try
		{
			// AES-CBC with ISO 10126 padding lets about one wrong key in sixteen through without an
			// error: then what comes out must not be the report.
			String wrong = plugin.uploadReportDecryptCertificate(rq).getPreRetrDocLoadUri();
			read.setStoreID(wrong.substring(wrong.indexOf('=', wrong.indexOf("dataStoreId")) + 1));
			got[0] = null;
			ds.readData(read, (in, obj) -> got[0] = ((PreRetrieveStoreObj) obj).getDocBytes(), null);
			assertFalse("another key does not decrypt the report", new String(got[0]).contains("secret findings"));
		}
		catch (EhrException e)
		{
		}
	}

	/**
	 * A DICOM Part 10 object (explicit VR little endian) of one 4x4 8 bit grey frame, left half
	 * black, right half white.
	 */
	private static byte[] _dicom() throws Exception
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The Part 10 preamble is 128 zero bytes, followed by the DICM prefix.
		out.write(new byte[128]);
		out.write("DICM".getBytes());
		// 200 bytes leave room enough: the elements come to 96 bytes, and only position() bytes
		// are copied out.
		ByteBuffer b = ByteBuffer.allocate(200).order(ByteOrder.LITTLE_ENDIAN);
		// The transfer syntax UID padded with a NUL to 20 bytes, since DICOM values have even
		// length.
		String ts = "1.2.840.10008.1.2.1\0";
		// Each element is group, element, two-letter VR, 16-bit length and value, all little
		// endian; this one is the transfer syntax (0002,0010).
		b.putShort((short) 2).putShort((short) 0x10).put("UI".getBytes()).putShort((short) ts.length()).put(ts.getBytes());
		// Samples per pixel (0028,0002) = 1, then rows 4, columns 4 and bits allocated 8 in the
		// next three elements.
		b.putShort((short) 0x28).putShort((short) 2).put("US".getBytes()).putShort((short) 2).putShort((short) 1);
		b.putShort((short) 0x28).putShort((short) 0x10).put("US".getBytes()).putShort((short) 2).putShort((short) 4);
		b.putShort((short) 0x28).putShort((short) 0x11).put("US".getBytes()).putShort((short) 2).putShort((short) 4);
		b.putShort((short) 0x28).putShort((short) 0x100).put("US".getBytes()).putShort((short) 2).putShort((short) 8);
		// Pixel data (7FE0,0010) as OB: two reserved zero bytes, then a 32-bit length of 16.
		b.putShort((short) 0x7FE0).putShort((short) 0x10).put("OB".getBytes()).putShort((short) 0).putInt(16);
		// Row-major pixels where columns 0 and 1 get 0 and columns 2 and 3 get 255; for example,
		// i=6 is row 1, column 2, which is white.
		for (int i = 0; i < 16; i++)
			b.put((byte) (i % 4 < 2 ? 0 : 255));
		out.write(b.array(), 0, b.position());
		return out.toByteArray();
	}

	@Test
	public void loadXdsiRetrievesTheImagingInstanceAndAnswersItsIcon() throws Exception
	{
		// The object unique ID 1.2.3.9.1.1 reappears as objectUID in the request below.
		_submit("1.2.3.9.1.1", "img", "application/dicom", _dicom(), null);
		// The loadXdsi action names the repository, study, series and object, and asks for an 8 by
		// 8 icon.
		HttpURLConnection con = (HttpURLConnection) new URL(EhrBaseFixture.url("?Act=loadXdsi&retrieveLocationUID=1.2.3.4.5.300&studyUID=1.2.3.9"
		        + "&seriesUID=1.2.3.9.1&objectUID=1.2.3.9.1.1&rows=8&columns=8")).openConnection();
		assertEquals(200, con.getResponseCode());
		assertEquals("image/jpeg", con.getContentType());
		BufferedImage icon;
		try (InputStream in = con.getInputStream())
		{
			icon = ImageIO.read(in);
		}
		assertEquals(8, icon.getWidth());
		// The low RGB byte is blue, a grey level here: at row 4, column 0 must be dark and column
		// 7 bright, the frame's halves scaled from 4 to 8 pixels.
		assertTrue((icon.getRGB(0, 4) & 0xff) < 64);
		assertTrue((icon.getRGB(7, 4) & 0xff) > 192);
	}

	@Test
	public void multiPatientQueryWithoutMatchesGivesNoPatientsAndNeedsItsArguments() throws Exception
	{
		XdsQArgsMPQ args = new XdsQArgsMPQ();
		args.setDocumentStatus(new String[] { "urn:oasis:names:tc:ebxml-regrep:StatusType:Approved" });
		// No submitted document has class 18842-5, so no patient matches.
		args.setClassCodes(new ArrayList<IHEClassificationClientDto>(List.of(new IHEClassificationClientDto("18842-5", null, new String[] { "2.16.840.1.113883.6.1" }))));
		// An empty PID list, so the query runs on its arguments alone.
		EhrPatientRsp rsp = plugin.queryMultiplePatientContent(new EhrXdsQArgsReq(new ArrayList<EhrPIDClientDto>(), args));
		assertEquals("no document of that class", 0, rsp.getResponseData().size());
		try
		{
			// Plain XdsQArgsDocument arguments are rejected with a message naming XdsQArgsMPQ.
			plugin.queryMultiplePatientContent(new EhrXdsQArgsReq(new ArrayList<EhrPIDClientDto>(), new XdsQArgsDocument()));
			fail("a multi patient query takes XdsQArgsMPQ");
		}
		catch (EhrException e)
		{
			assertTrue(e.getMessage(), e.getMessage().contains("XdsQArgsMPQ"));
		}
	}

	@Test
	public void wadoImageIsReadFromTheConfiguredWadoServer() throws Exception
	{
		_submit("1.2.3.9.3.1", "img", "application/dicom", _dicom(), null);
		String key = "XdsConsPlugin/XDS-CONSUMER/Imaging/defWadoUrl";
		// The previous value is kept and written back in finally.
		String old = EhrBaseFixture.settings.getProperty(key);
		// Points the WADO base URL at the shared server; a new session is made below so its
		// plug-in reads the setting.
		EhrBaseFixture.settings.setProperty(key, xds.url("/wado"));
		try
		{
			XdsConsPluginAccess p = (XdsConsPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("XdsConsPlugin");
			XdsIFrameClientDto frame = new XdsIFrameClientDto();
			// The WADO query names the object submitted above; rows 8 asks for an image 8 pixels
			// high.
			frame.setWadoParameter("requestType=WADO&studyUID=1.2.3.9&seriesUID=1.2.3.9.3&objectUID=1.2.3.9.3.1");
			frame.setRows(8);
			final ByteArrayOutputStream got = new ByteArrayOutputStream();
			EhrXdsIRetrRsp rsp = p.retrieveWadoImage(new EhrXdsIRetrReq(frame), new EhrXdsRetrieveListener()
			{
				public void loadDocument(InputStream docStream)
				{
				}

				public void loadImage(InputStream imageStream) throws Exception
				{
					imageStream.transferTo(got);
				}
			});
			// The listener receives the same bytes that the response carries.
			assertArrayEquals(got.toByteArray(), rsp.getWadoImage());
			BufferedImage image = ImageIO.read(new ByteArrayInputStream(rsp.getWadoImage()));
			assertEquals(8, image.getHeight());
			assertEquals(8, image.getWidth());
			// The same check as for the icon: a dark left edge and a bright right edge at row 4.
			assertTrue((image.getRGB(0, 4) & 0xff) < 64);
			assertTrue((image.getRGB(7, 4) & 0xff) > 192);
		}
		finally
		{
			EhrBaseFixture.settings.setProperty(key, old);
		}
	}

	@Test
	public void trigger3DPostsTheStudyOnlyToTheConfiguredRenderer() throws Exception
	{
		// Synchronized because the handler runs on the server's dispatcher thread, not on the test
		// thread.
		List<String> posted = Collections.synchronizedList(new ArrayList<String>());
		// Port 0 lets the system pick a free port, which is read back for the URL.
		HttpServer renderer = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
		// Records the path and body of each request and answers 204 with no body, signalled by
		// length -1.
		renderer.createContext("/", x -> {
			posted.add(x.getRequestURI() + " " + new String(x.getRequestBody().readAllBytes(), "UTF-8"));
			x.sendResponseHeaders(204, -1);
			x.close();
		});
		renderer.start();
		String url = "http://localhost:" + renderer.getAddress().getPort() + "/render";
		String key = "XdsConsPlugin/XDS-CONSUMER/Imaging/dicomViewerUrl";
		String old = EhrBaseFixture.settings.getProperty(key);
		// A request naming this URL is posted; one naming /admin on the same host is refused.
		EhrBaseFixture.settings.setProperty(key, url);
		try
		{
			XdsConsPluginAccess p = (XdsConsPluginAccess) new EhrSessionBase(new StandInUser(EhrBaseFixture.settings)).getPluginAccess("XdsConsPlugin");
			// The JSON string is what the renderer receives as the body, and the last argument is
			// the target URL.
			p.trigger3DRenderer(new EhrTrigger3DReq(null, "4711", "1.2.3.9", "{\"study\":\"1.2.3.9\"}", null, null, url));
			try
			{
				p.trigger3DRenderer(new EhrTrigger3DReq(null, "4711", "1.2.3.9", "{}", null, null, url.replace("/render", "/admin")));
				fail();
			}
			catch (EhrException e)
			{
				assertTrue(e.getMessage(), e.getMessage().contains("TRIGGER_3D_VIEWER_NOT_ALLOWED"));
			}
			// Exactly one request arrived, the allowed one, so the refused call posted nothing.
			assertEquals(Collections.singletonList("/render {\"study\":\"1.2.3.9\"}"), posted);
		}
		finally
		{
			// stop(0) closes the server without waiting for open exchanges.
			renderer.stop(0);
			EhrBaseFixture.settings.setProperty(key, old);
		}
	}

	@Test
	public void encryptedImagingObjectIsFlaggedStoredAndDecryptedWithTheUploadedKey() throws Exception
	{
		byte[] dicom = _dicom();
		KeyGenerator kg = KeyGenerator.getInstance("AES");
		kg.init(128);
		SecretKey key = kg.generateKey();
		org.apache.xml.security.Init.init();
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		Document enc = dbf.newDocumentBuilder().newDocument();
		XMLCipher cipher = XMLCipher.getInstance(XMLCipher.AES_128);
		cipher.init(XMLCipher.ENCRYPT_MODE, key);
		// encryptData over the raw DICOM stream with a null type gives EncryptedData, which
		// martial turns into the element that becomes the document's root.
		enc.appendChild(cipher.martial(enc, cipher.encryptData(enc, null, new ByteArrayInputStream(dicom))));
		ByteArrayOutputStream xml = new ByteArrayOutputStream();
		TransformerFactory.newInstance().newTransformer().transform(new DOMSource(enc), new StreamResult(xml));
		// Submitted as application/dicom although the bytes are the encrypted XML.
		DocumentClientDto doc = _submit("1.2.3.9.2.1", "img", "application/dicom", xml.toByteArray(), null);

		// Retrieving detects the encryption, reports its method and leaves the data in a store
		// entry named by getStoreID.
		EhrXdsIRetrRsp stored = plugin.retrieveXdsIData(new EhrXdsRetrReq(doc));
		assertTrue(stored.isEncrypted());
		assertEquals(XMLCipher.AES_128, stored.getEncryptionMethod());
		XdsDecryptRequest rq = new XdsDecryptRequest(stored.getStoreID());
		rq.setCertificateType("SYMMETRIC");
		rq.setCertificateInputStream(new ByteArrayInputStream(key.getEncoded()));
		// The key's raw bytes decrypt the stored entry into a new one, whose ID is passed to
		// retrieveXdsIDecryptedData.
		String decrypted = plugin.uploadDicomDecryptCertificate(rq).getStoreID();
		// The decrypted bytes must equal the original DICOM object byte for byte.
		assertArrayEquals(dicom, plugin.retrieveXdsIDecryptedData(new EhrXdsIDecryptedRetrReq(decrypted)).getWadoImage());
	}
}

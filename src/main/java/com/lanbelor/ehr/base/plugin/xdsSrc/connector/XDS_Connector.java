/*
 * Registers a detached signature with an XDS repository: submitSignature derives the signature's
 * document metadata from the signed document, writes the signature XML to a temporary file and
 * submits both through XdsImporter with the given endpoint and audit data. The static field is
 * assigned before success is checked, so getSoapCommunicationData returns the SOAP text of the
 * latest call even when that call then threw.
 */
package com.lanbelor.ehr.base.plugin.xdsSrc.connector;

import com.lanbelor.adapter.config.BrineZaConnectionCfg;
import com.lanbelor.configuration.xds.metadata.IHEClassification;
import com.lanbelor.configuration.xds.metadata.MimeType;
import com.lanbelor.ehr.base.common.codemap.EhrCodeItem;
import com.lanbelor.ehr.base.mapper.xds.EhrXdsSrcMapper;
import com.lanbelor.ehr.base.plugin.xdsSrc.worker.XdsImporter;
import com.lanbelor.soap.io.SoapEndpoint;
import com.lanbelor.xds.audit.XdsAuditParameter;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SourceDocument;
import com.lanbelor.xds.metadata.SourceDocumentItem;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.source.metadata.MetadataCreator;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.cldtoehr.xds.DocumentClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;
import com.melvitro.log.base.Action;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Submits a DSG detached signature (ITI-41) as a document of its own that "signs" the signed
 * document, with the signed document's codes, the signature event code and the signer as author.
 * The SOAP text of the last submission is kept (static, so one at a time).
 */
public class XDS_Connector
{
	private static String	_soapCommunicationData	= null;

	public static void submitSignature(SpiritUserClientDto user, DocumentClientDto signed, EhrCodeItem eventCode, byte[] xml, XdsAuditParameter audit,
			SoapEndpoint endpoint, BrineZaConnectionCfg xdsSrcConnCfg, Transaction t) throws Exception
	{
		// The metadata starts from the signed document's, for the same patient and source record
		// target, and then gets its own unique id, MIME type, creation time and format code.
		DocumentMetadata signature = EhrXdsSrcMapper.toDocumentMetadata(signed, signed.getPatientId(), signed.getSourceRecordTargetId());
		signature.createUniqueID();
		signature.setMimeType(new MimeType("text/xml"));
		signature.setCreationTime(Calendar.getInstance());
		signature.setFormatCode(new IHEClassification("urn:ihe:iti:dsg:detached:2014", "Detached signature", "1.3.6.1.4.1.19376.1.2.3"));
		// Event codes taken over from the signed document are dropped: the list is emptied, then
		// holds only the given code, if any.
		signature.setEventCode(new ArrayList<IHEClassification>());
		if (eventCode != null)
			signature.addEventCode(new IHEClassification(eventCode.getCode(), eventCode.getDisplay(), eventCode.getCodingScheme()));
		// The author is replaced only when the user has a surname; otherwise whatever author the
		// mapper set is kept.
		if (user != null && user.getSurname() != null)
		{
			ArrayList<AuthorMetadata> authors = new ArrayList<AuthorMetadata>();
			authors.add(new AuthorMetadata(null, String.join(" ", user.getSurname()), null));
			signature.setAuthor(authors);
		}
		// The parent is the signed document's UUID with the relationship signs, which ties the
		// signature to that document.
		signature.setParentDocumentID(signed.getUUID());
		signature.setParentDocumentRelationship("signs");

		SubmissionSetMetadata set = new SubmissionSetMetadata();
		set.setPatientID(signed.getPatientId());
		// The importer takes file-backed source documents, so the XML goes to a temporary file,
		// which the finally block deletes whether or not the submission succeeds.
		File file = File.createTempFile("dsg", ".xml");
		try
		{
			Files.write(file.toPath(), xml);
			XdsImporter importer = new XdsImporter(xdsSrcConnCfg.getXdsSourceDevice(), new ArchiveLogMessage(new Action("submitSignature"), signed.getUniqueId(), "XDS_Connector"));
			_soapCommunicationData = importer.importData(audit, new MetadataCreator(new DocumentMetadata[] { signature }, set, null),
					new SourceDocumentItem[] { new SourceDocument(file, signature, false) }, endpoint, null);
			// A failed submission throws with the SOAP response, or with the connection exception
			// when there is no response.
			if (!importer.isSubmitSuccess())
				throw new Exception("XDS_Connector.submitSignature: " + (importer.getSoapRsp() != null ? importer.getSoapRsp() : importer.getSoapConnEx()));
			t.addInfo("XDS_Connector.submitSignature: signature " + signature.getUniqueID() + " of " + signed.getUniqueId() + " submitted");
		}
		finally
		{
			file.delete();
		}
	}

	public static String getSoapCommunicationData()
	{
		return _soapCommunicationData;
	}
}

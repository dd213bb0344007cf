/*
 * Turns one MDM message into XDS content and metadata. mapObx pulls the document from the OBX
 * segments into a temp file and records its MIME type. mapDocumentMetadata and
 * mapSubmissionSetMetadata fill the given metadata objects from values that Hl7Mapper looks up by
 * key. checkCDAMetadata then checks a CDA document against the patient and fills a missing title
 * and creation time. mapObx must run first, because the other steps read fTmp and mimeType.
 * checkCDAMetadata must follow mapDocumentMetadata, because it reads the MIME type, name and
 * creation time already set on dm.
 */
package com.lanbelor.adapter.mapping.mdmss;

import ca.uhn.hl7v2.model.Group;
import ca.uhn.hl7v2.model.Message;
import ca.uhn.hl7v2.model.Segment;
import ca.uhn.hl7v2.model.Structure;
import ca.uhn.hl7v2.util.Terser;

import com.lanbelor.adapter.mapping.PdfAConvert;
import com.lanbelor.adapter.util.Hl7PatId;
import com.lanbelor.configuration.xds.metadata.IHEClassification;
import com.lanbelor.configuration.xds.metadata.MimeType;
import com.lanbelor.xds.metadata.AuthorMetadata;
import com.lanbelor.xds.metadata.DocumentMetadata;
import com.lanbelor.xds.metadata.SubmissionSetMetadata;
import com.lanbelor.xds.util.DateFormater;
import com.lanbelor.xml.reader.XmlReader;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Maps an MDM message to the XDS metadata of its document: the document (OBX-5) into a temp file,
 * the document entry and the submission set from the values that the mapping configuration gives
 * (Hl7Mapper) under these keys:
 * <ul>
 * <li>document entry: xds.title, xds.comments, xds.creationTime, xds.serviceStartTime,
 * xds.serviceStopTime, xds.languageCode, xds.legalAuthenticator, xds.mimeType (else the OBX's),
 * xds.sourcePatientInfo; the codes xds.classCode, xds.typeCode, xds.formatCode,
 * xds.healthcareFacilityTypeCode, xds.practiceSettingCode, xds.confidentialityCode and
 * xds.eventCode, each with its xds.&lt;code&gt;.display and xds.&lt;code&gt;.codingScheme;
 * the author xds.authorPerson, xds.authorInstitution, xds.authorRole, xds.authorSpecialty; the
 * unique ID spirit.uniqueID_&lt;MDM type&gt; (else a new OID);</li>
 * <li>submission set: xds.sourceId, xds.contentTypeCode (with .display and .codingScheme), the
 * document's author.</li>
 * </ul>
 * The patient ID is the XDS one, the source patient ID the local one. HL7 times with an offset
 * become UTC.
 */
public class MdmXdsMapper
{
	/**
	 * Namespace used to recognise a CDA root element and to find its patientRole, id, title and
	 * effectiveTime elements.
	 */
	private static final String	CDA_NS	= "urn:hl7-org:v3";

	private final Message				msg;
	private final Hl7Mapper				hl7Mapper;
	private final Hl7PatId				xdsPatId;
	private final Hl7PatId				localPatId;
	private final SubmissionSetMetadata	ssm;
	private final DocumentMetadata		dm;
	private final ArchiveLogMessage		log;
	/**
	 * Both start as null and are set only by mapObx. They stay null when the message carries no
	 * document.
	 */
	private File						fTmp	= null;
	private String						mimeType	= null;

	//---
	public MdmXdsMapper(Message msg, MdmToXdsMapCfg cfg, Hl7PatId xdsPatId, Hl7PatId localPatId, SubmissionSetMetadata ssm, DocumentMetadata dm,
			ArchiveLogMessage log) throws Exception
	{
		this.msg = msg;
		this.hl7Mapper = new Hl7Mapper(log, msg, cfg);
		this.xdsPatId = xdsPatId;
		this.localPatId = localPatId;
		this.ssm = ssm;
		this.dm = dm;
		this.log = log;
	}

	//---
	/**
	 * Writes the document of the OBX segments into a temp file: an ED value (source^type^subtype^
	 * encoding^data, encoding Base64 or A) as its bytes, with the MIME type type/subtype (a PDF made
	 * PDF/A by PdfAConvert); text values (TX, FT, ST) joined by line breaks as text/plain. Without a
	 * document no file is written.
	 */
	public void mapObx() throws Exception
	{
		List<Segment> obxs = new ArrayList<Segment>();
		collect(msg, "OBX", obxs);
		byte[] content = null;
		StringBuilder text = new StringBuilder();
		for (Segment obx : obxs)
		{
			// OBX-2 holds the value type. Terser positions are field, repetition index (0-based),
			// then component and subcomponent (1-based).
			String type = Terser.get(obx, 2, 0, 1, 1);
			if ("ED".equals(type))
			{
				String encoding = Terser.get(obx, 5, 0, 4, 1);
				String data = Terser.get(obx, 5, 0, 5, 1);
				// The MIME decoder tolerates line breaks in the Base64 data. Encoding A takes the
				// text as UTF-8 bytes. Any other encoding, including a missing one, throws.
				if ("Base64".equalsIgnoreCase(encoding))
					content = Base64.getMimeDecoder().decode(data);
				else if ("A".equalsIgnoreCase(encoding))
					content = data.getBytes("UTF-8");
				else
					throw new Exception("MdmXdsMapper: OBX-5 encoding " + encoding + " not supported");
				// For example, "AP" and "PDF" in components 2 and 3 give application/pdf. A
				// missing subtype leaves mimeType null. If the subtype is present but the type is
				// missing, mediaType would receive null.
				mimeType = Terser.get(obx, 5, 0, 3, 1) == null ? null : mediaType(Terser.get(obx, 5, 0, 2, 1)) + "/" + Terser.get(obx, 5, 0, 3, 1).toLowerCase();
				// Only the first ED segment counts; any later OBX segments are not looked at. Text
				// collected from earlier segments is ignored, because content is now set.
				break;
			}
			else if ("TX".equals(type) || "FT".equals(type) || "ST".equals(type))
			{
				// Each repetition of OBX-5 becomes one line. An empty repetition still adds an
				// empty line, which keeps the line count.
				for (int rep = 0; rep < obx.getField(5).length; rep++)
				{
					String line = Terser.get(obx, 5, rep, 1, 1);
					text.append(text.length() > 0 ? "\r\n" : "").append(line == null ? "" : line);
				}
			}
		}
		// Text is used only when no ED segment supplied content.
		if (content == null && text.length() > 0)
		{
			content = text.toString().getBytes("UTF-8");
			mimeType = "text/plain";
		}
		// Only an exact application/pdf is converted. This covers the AP^PDF case above, since the
		// subtype is lowercased.
		if ("application/pdf".equals(mimeType))
			content = new PdfAConvert().convert(content, log);
		log.addFine("MdmXdsMapper.mapOpx " + obxs.size() + " OBX, document " + (content == null ? "none" : mimeType));
		if (content != null)
		{
			fTmp = File.createTempFile("mdmxds", ".doc");
			Files.write(fTmp.toPath(), content);
		}
	}

	private static String mediaType(String hl7Type)
	{
		if ("AP".equalsIgnoreCase(hl7Type)) return "application";
		if ("IM".equalsIgnoreCase(hl7Type)) return "image";
		return hl7Type.toLowerCase();
	}

	/**
	 * Walks the message depth-first in structure order, so segments are found in message order at
	 * any nesting depth.
	 */
	private static void collect(Group group, String name, List<Segment> found) throws Exception
	{
		for (String child : group.getNames())
		{
			for (Structure s : group.getAll(child))
			{
				if (s instanceof Segment && name.equals(s.getName()))
					found.add((Segment) s);
				else if (s instanceof Group)
					collect((Group) s, name, found);
			}
		}
	}

	//---
	/**
	 * The document entry. With a parent (its entry UUID), the relationship follows the MDM type:
	 * T05/T06 an addendum, T09/T10 a replacement.
	 */
	public void mapDocumentMetadata(String parentDocUUid, String mdmMsgType) throws Exception
	{
		// Both IDs use the same CX form: the document's patient is the XDS ID, and the source
		// record target is the local ID.
		dm.setPatientID(xdsPatId.createXdsPatId());
		dm.setSourceRecordTargetID(localPatId.createXdsPatId());
		String uniqueId = hl7Mapper.getDocId(mdmMsgType);
		// When the mapping gives no uniqueID_ value for the MDM type, dm keeps whatever unique ID
		// it already holds.
		if (uniqueId != null)
			dm.setUniqueID(uniqueId);
		if (parentDocUUid != null)
		{
			dm.setParentDocumentID(parentDocUUid);
			// Any other MDM type still records the parent ID but sets no relationship.
			if ("T05".equals(mdmMsgType) || "T06".equals(mdmMsgType))
				dm.setParentDocumentRelationship("APND");
			else if ("T09".equals(mdmMsgType) || "T10".equals(mdmMsgType))
				dm.setParentDocumentRelationship("RPLC");
		}
		dm.setName(string("xds.title"));
		dm.setDescription(string("xds.comments"));
		dm.setCreationTime(time("xds.creationTime"));
		dm.setServiceStartTime(time("xds.serviceStartTime"));
		dm.setServiceStopTime(time("xds.serviceStopTime"));
		dm.setLanguageCode(string("xds.languageCode"));
		dm.setLegalAuthenticator(string("xds.legalAuthenticator"));
		String mime = string("xds.mimeType");
		// The mapping's value overrides the type found in the OBX segments. With neither, no MIME
		// type is set.
		if (mime != null || mimeType != null)
			dm.setMimeType(new MimeType(mime != null ? mime : mimeType));
		List<String> info = list("xds.sourcePatientInfo");
		if (info != null)
			dm.setSourceRecordTargetInfo(info);
		dm.setClassCode(code("xds.classCode"));
		dm.setTypeCode(code("xds.typeCode"));
		dm.setFormatCode(code("xds.formatCode"));
		dm.setHealthcareFacilityCode(code("xds.healthcareFacilityTypeCode"));
		dm.setPracticeSettingCode(code("xds.practiceSettingCode"));
		// Confidentiality and event codes are added only when a code is mapped. code() is called
		// again to build the added value.
		if (code("xds.confidentialityCode") != null)
			dm.addConfidentialityCode(code("xds.confidentialityCode"));
		if (code("xds.eventCode") != null)
			dm.addEventCode(code("xds.eventCode"));
		// The same author is built again by mapSubmissionSetMetadata, so document entry and
		// submission set carry equal but separate author objects.
		AuthorMetadata author = author();
		if (author != null)
			dm.setAuthor(new ArrayList<AuthorMetadata>(Arrays.asList(author)));
	}

	//---
	public void mapSubmissionSetMetadata() throws Exception
	{
		ssm.setPatientID(xdsPatId.createXdsPatId());
		ssm.setSourceID(string("xds.sourceId"));
		ssm.setContentTypeCode(code("xds.contentTypeCode"));
		AuthorMetadata author = author();
		if (author != null)
			ssm.setAuthor(new ArrayList<AuthorMetadata>(Arrays.asList(author)));
	}

	//---
	/**
	 * For a CDA document: one recordTarget/patientRole/id must be the XDS or the local patient
	 * (root the domain, extension the ID), else Exception; its title and effectiveTime stand in for
	 * a title and creation time that the mapping did not give. Other documents are not looked at.
	 */
	public void checkCDAMetadata() throws Exception
	{
		// Only a document whose MIME type ends in "xml" is parsed. Without a temp file, as when
		// mapObx found no document or was not called, nothing is checked.
		if (fTmp == null || dm.getMimeType() == null || !dm.getMimeType().getMimeType().endsWith("xml"))
			return;
		Element cda = new XmlReader().read(fTmp).getDocumentElement();
		if (!"ClinicalDocument".equals(cda.getLocalName()) || !CDA_NS.equals(cda.getNamespaceURI()))
			return;
		boolean samePatient = false;
		NodeList roles = cda.getElementsByTagNameNS(CDA_NS, "patientRole");
		for (int r = 0; r < roles.getLength(); r++)
		{
			NodeList ids = ((Element) roles.item(r)).getElementsByTagNameNS(CDA_NS, "id");
			for (int i = 0; i < ids.getLength(); i++)
			{
				Element id = (Element) ids.item(i);
				// Every id of every patientRole is compared, and one match with either patient ID
				// is enough.
				samePatient |= is(id, xdsPatId) || is(id, localPatId);
			}
		}
		if (!samePatient)
			throw new Exception("MdmXdsMapper: the CDA document's recordTarget is neither " + xdsPatId + " nor " + localPatId);
		Element title = child(cda, "title");
		// The CDA values only fill gaps: a name or creation time already set from the mapping is
		// kept.
		if (dm.getName() == null && title != null)
			dm.setName(title.getTextContent().trim());
		Element effectiveTime = child(cda, "effectiveTime");
		if (dm.getCreationTime() == null && effectiveTime != null)
			dm.setCreationTime(utc(effectiveTime.getAttribute("value")));
	}

	private static boolean is(Element id, Hl7PatId patId)
	{
		// getAttribute returns "" for a missing attribute, so an id without root or extension
		// matches only a patient ID whose domain or ID is "".
		return id.getAttribute("root").equals(patId.getDomainId()) && id.getAttribute("extension").equals(patId.getPatId());
	}

	private static Element child(Element parent, String name)
	{
		NodeList list = parent.getElementsByTagNameNS(CDA_NS, name);
		// Only the first match in document order is used, and only when it is a direct child. If a
		// nested element of that name comes first, the result is null.
		return list.getLength() > 0 && list.item(0).getParentNode() == parent ? (Element) list.item(0) : null;
	}

	//---
	public File getFTmp()
	{
		return fTmp;
	}

	public Hl7PatId getXdsPatId()
	{
		return xdsPatId;
	}

	//---
	private String string(String key) throws Exception
	{
		Object value = hl7Mapper.getValueForKey(key);
		return value == null ? null : value.toString();
	}

	private List<String> list(String key) throws Exception
	{
		// A String[] value becomes a list of its elements, and any other value becomes a
		// one-element list of its toString. The list is a new ArrayList, so the caller may change
		// it.
		Object value = hl7Mapper.getValueForKey(key);
		if (value == null)
			return null;
		if (value instanceof String[])
			return new ArrayList<String>(Arrays.asList((String[]) value));
		return new ArrayList<String>(Arrays.asList(value.toString()));
	}

	private String time(String key) throws Exception
	{
		return utc(string(key));
	}

	/**
	 * An HL7 time (YYYY[MM[DD[HH[MM[SS]]]]][.S][+/-ZZZZ]) as XDS DTM; with an offset it is turned
	 * to UTC.
	 */
	private static String utc(String hl7) throws Exception
	{
		// For the shape of the input, see the comment above the method. A null or empty value
		// gives null. Without an offset, only the fraction is dropped.
		if (hl7 == null || hl7.length() == 0)
			return null;
		// Only one of the two indexOf calls can find the offset sign, and max picks that one.
		// Digits before it never contain + or -.
		int zone = Math.max(hl7.indexOf('+'), hl7.indexOf('-'));
		String time = (zone < 0 ? hl7 : hl7.substring(0, zone)).replaceFirst("\\..*$", "");
		if (zone < 0)
			return time;
		// The pattern is cut to the precision of the value. For example, a 12-digit time uses
		// yyyyMMddHHmm followed by Z for the offset. The formatted result is cut back to the same
		// 12 characters.
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMddHHmmss".substring(0, time.length()) + "Z");
		return DateFormater.formatDate(format.parse(time + hl7.substring(zone))).substring(0, time.length());
	}

	private IHEClassification code(String key) throws Exception
	{
		String code = string(key);
		// A classification is created only when the code itself is mapped. Its display and coding
		// scheme may each be null.
		return code == null ? null : new IHEClassification(code, string(key + ".display"), string(key + ".codingScheme"));
	}

	private AuthorMetadata author() throws Exception
	{
		String person = string("xds.authorPerson");
		List<String> institution = list("xds.authorInstitution");
		List<String> role = list("xds.authorRole");
		List<String> specialty = list("xds.authorSpecialty");
		// No author is built when all four keys are unmapped. If any one is mapped, the others
		// stay null in the author.
		if (person == null && institution == null && role == null && specialty == null)
			return null;
		AuthorMetadata author = new AuthorMetadata(institution, person, null);
		author.setAuthorRole(role);
		author.setAuthorSpeciality(specialty);
		return author;
	}
}

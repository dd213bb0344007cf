/*
 * Converts a SOAP body carrying an EHR extract response into a CDA document through a single-use
 * converter whose whole job runs inside its constructor. The constructor locates the main XML
 * elements. mapDocument then fills instance fields in a fixed order: creation time, patient,
 * organisations and persons, authoring device, then events as observations or medications. It
 * wraps the non-empty entry lists in sections, and createCDA passes every collected field to
 * MedicalDocument. getCDA only returns the finished DOM, and the organisation map shared between
 * the admin-domain step and later steps ties that order together.
 */
package com.lanbelor.cda.convert;

import com.lanbelor.cda.base.data.ConceptDescriptor;
import com.lanbelor.cda.base.data.Device;
import com.lanbelor.cda.base.data.Identifier;
import com.lanbelor.cda.base.data.MedicalPerson;
import com.lanbelor.cda.base.data.Value;
import com.lanbelor.cda.base.data.ValueInterval;
import com.lanbelor.cda.base.data.entry.Medication;
import com.lanbelor.cda.base.data.entry.Observation;
import com.lanbelor.cda.base.data.entry.Product;
import com.lanbelor.cda.base.data.entry.Range;
import com.lanbelor.cda.base.data.section.ResultsSummarySection;
import com.lanbelor.cda.base.data.section.base.Section;
import com.lanbelor.cda.base.data.section.medication.MedicationsSection;
import com.lanbelor.cda.md.MedicalDocument;
import com.lanbelor.cda.utilities.CdaUtilities;
import com.lanbelor.cda.utilities.DateTimeUtilities;
import com.lanbelor.xml.inspection.XmlInspector;
import com.melvitro.cldto.base.creator.DtoGroupCreatorFacCl;
import com.melvitro.cldtoehr.creator.DtoCreatorFacClEHR;
import com.melvitro.cldtoehr.pat.EhrDomainClientDto;
import com.melvitro.cldtoehr.pat.EhrPIDClientDto;
import com.melvitro.cldtoehr.pat.EhrPatientClientDto;
import com.melvitro.cldtoehr.shared.DtoInfoFacEHR;
import com.melvitro.cldtouser.IAddr;
import com.melvitro.cldtouser.IOrganization;
import com.melvitro.cldtouser.SpiritOrganisationClientDto;
import com.melvitro.cldtouser.SpiritUserClientDto;
import com.melvitro.cldtouser.creator.DtoCreatorFacClUSER;
import com.melvitro.cldtouser.shared.DtoInfoFacUSER;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.apache.log4j.Logger;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Each instance converts exactly one input document; all mapping happens during construction, so
 * the lists and map below are filled once and never cleared.
 */
public class OpenHRConverter
{
	/**
	 * Named after getClass().toString(), so the logger name carries the "class " prefix that
	 * Class.toString adds before the fully qualified name.
	 */
	private Logger     	 	sysLog = Logger.getLogger(getClass().toString());
	/**
	 * Namespace of the envelope-level elements: serviceContent, the patient, its identifier, name,
	 * gender, birth date and address.
	 */
	private static String	NS_Mig          = "http://www.healthcaregateway.co.uk/mig";
	/**
	 * Namespace of the record content under openHealthRecord: admin domain, health domain, events,
	 * author, roles and their addresses and contacts.
	 */
	private static String	NS_EmisOpen     = "http://www.e-mis.com/emisopen";

	/**
	 * Runs once when the class is loaded, before any constructor, so DTO creation in the mapping
	 * methods finds both factory groups registered.
	 */
	static
	{
		try
		{
			//Register DTO factories
			DtoInfoFacEHR.getInstance();
			// Each DTO group follows the same pattern: touch the info factory singleton, then
			// register the matching creator factory.
			DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClEHR());

			DtoInfoFacUSER.getInstance();
			DtoGroupCreatorFacCl.registerDtoGroupCreatorFac(new DtoCreatorFacClUSER());
		}
		catch (Exception e)
		{
			// A registration failure is only printed; class loading still succeeds and later DTO
			// creation proceeds without that group.
			e.printStackTrace();
		}
	}

	/**
	 * Keyed by the organisation's id text; filled by mapOrganization and read by
	 * mapAuthoringDevice and mapPerson, so it must be complete before either of those runs. A
	 * repeated id replaces the earlier entry.
	 */
	private HashMap<String, SpiritOrganisationClientDto> objOrganizationMap;
	
	//XML elements for document parts
	private Document            xmlDocument;
	/**
	 * Result of createCDA; stays null only if construction throws before createCDA runs.
	 */
	private Document            xmlCDADocument;
	/**
	 * The ehrExtractResponse element beneath serviceContent; mapPatient searches it for the
	 * patient.
	 */
	private Element				elemEhrExtractResponse;
	private Element				elemOpenHealthRecord;
	private Element				elemAdminDomain;
	private Element				elemHealthDomain;

	//CDA Header data
	private String  			strCountryCode;
	private String  			strLocale;
	private String	          	strTypeCode;
	private String              strTitle;
	/**
	 * From creationTime; null when that text is missing or not an offset date-time.
	 */
	private Date            	datEffectiveTime;
	private String              strConfidentialityCode;
	/**
	 * Set only by mapPatient from the XML; stays null when the response has no patient element.
	 */
	private EhrPatientClientDto objPatient;
	/**
	 * Built in mapAuthoringDevice from the author's system type and organisation.
	 */
	private Device      		objAuthorDevice;
	/**
	 * The author's organisation, looked up by id in the organisation map; null when the id is
	 * absent from it.
	 */
	private IOrganization		objCustodian;

	/**
	 * One entry per person element in the admin domain, in document order.
	 */
	private ArrayList<MedicalPerson>     objParticipantList;
	/**
	 * Filled at the end of mapDocument: the medications section first, then the results section,
	 * each only when it has entries.
	 */
	private ArrayList<Section>           objSectionList;

	/**
	 * Event entries collected by mapEvents, kept in the order the events appear.
	 */
	private ArrayList<Observation>       objObservationList;
	private ArrayList<Medication>        objMedicationList;

	/**
	 * Runs the whole conversion eagerly, so the caller gets an exception from any failing mapping
	 * step instead of a half-built object. Header codes and locale come from the arguments, while
	 * the patient is read from the XML by mapPatient.
	 */
	public OpenHRConverter(Document xmlSoapBody, String strCountryCode, String strTypeCode, String strTitle, String strConfidentialityCode, String strLocale, EhrPatientClientDto objPatient)
			throws Exception
	{
		//Init variables
		this.xmlDocument            = xmlSoapBody;
		this.strCountryCode 		= strCountryCode;
		this.strTypeCode            = strTypeCode;
		this.strTitle               = strTitle;
		this.strConfidentialityCode = strConfidentialityCode;
		this.strLocale      		= strLocale;
		this.objOrganizationMap     = new HashMap<String,SpiritOrganisationClientDto>();
		this.objParticipantList     = new ArrayList<MedicalPerson>();
		this.objObservationList     = new ArrayList<Observation>();
		this.objMedicationList      = new ArrayList<Medication>();
		this.objSectionList         = new ArrayList<Section>();

		//Get main XML elements
		this.elemEhrExtractResponse = XmlInspector.getSpecificElementByNameAndParent(xmlDocument.getDocumentElement(), "serviceContent", "ehrExtractResponsev2-0", NS_Mig, false);
		// openHealthRecord is searched from the document root, and adminDomain and healthDomain
		// only beneath it, so admin and health data from outside that record are never read.
		this.elemOpenHealthRecord   = XmlInspector.getSpecificElementByName(xmlDocument.getDocumentElement(),"openHealthRecord", NS_EmisOpen, false);
		this.elemAdminDomain        = XmlInspector.getSpecificElementByName(elemOpenHealthRecord, "adminDomain", NS_EmisOpen);
		this.elemHealthDomain       = XmlInspector.getSpecificElementByName(elemOpenHealthRecord, "healthDomain", NS_EmisOpen);
		
		//Map SOAP document
		this.mapDocument();
		//Create CDA document
		this.createCDA();
	}

	/**
	 * Same pipeline as the full constructor, with fixed header values instead of caller-supplied
	 * ones.
	 */
	public OpenHRConverter(Document xmlSoapBody, EhrPatientClientDto objPatient)
			throws Exception
	{
		//Init variables
		this.xmlDocument            = xmlSoapBody;
		// Fixed header defaults: country, document type code, title, confidentiality code and
		// locale.
		this.strCountryCode 	    = "GB";
		this.strTypeCode            = "34133-9";
		this.strTitle               = "OpenHR MIM";
		this.strConfidentialityCode = "N";
		this.strLocale              = "en-GB";
		this.objOrganizationMap     = new HashMap<String,SpiritOrganisationClientDto>();
		this.objParticipantList     = new ArrayList<MedicalPerson>();
		this.objObservationList     = new ArrayList<Observation>();
		this.objMedicationList      = new ArrayList<Medication>();
		this.objSectionList         = new ArrayList<Section>();

		//Get main XML elements
		this.elemEhrExtractResponse = XmlInspector.getSpecificElementByNameAndParent(xmlDocument.getDocumentElement(), "serviceContent", "ehrExtractResponsev2-0", NS_Mig, false);
		this.elemOpenHealthRecord   = XmlInspector.getSpecificElementByName(xmlDocument.getDocumentElement(),"openHealthRecord", NS_EmisOpen, false);
		this.elemAdminDomain        = XmlInspector.getSpecificElementByName(elemOpenHealthRecord, "adminDomain", NS_EmisOpen);
		this.elemHealthDomain       = XmlInspector.getSpecificElementByName(elemOpenHealthRecord, "healthDomain", NS_EmisOpen);

		//Map SOAP document
		this.mapDocument();
		//Create CDA document
		this.createCDA();
	}

	/**
	 * Returns the document built once during construction; repeated calls return the same object,
	 * so changes a caller makes to it are seen by later callers.
	 */
	public Document getCDA() throws Exception
	{
		return this.xmlCDADocument;
	}
	
	/**
	 * Must run after mapDocument, because it reads every header field and list that the mapping
	 * filled.
	 */
	private void createCDA() throws Exception
	{
		MedicalDocument       							objDocument;		// CDA representation

		// Header parts this converter does not map are passed as null; the sections and
		// participants are handed over as the live lists, and "level2_config-cda" names the
		// configuration MedicalDocument uses for rendering.
		objDocument = new MedicalDocument(strCountryCode, null, strTypeCode, strTitle, datEffectiveTime, strConfidentialityCode, strLocale, objPatient, null, objAuthorDevice,
				null, null, objCustodian, null, null, objParticipantList, null, null, null, null, "level2_config-cda", objSectionList);

		xmlCDADocument = objDocument.getCda();
	}

	/**
	 * The order matters: mapAdminDomain fills the organisation map before mapAuthoringDevice looks
	 * up the author's organisation in it, and mapPerson relies on organisations being mapped
	 * before persons inside mapAdminDomain.
	 */
	private void mapDocument() throws Exception
	{
		//Get creation time
		this.mapCreationTime();
		//Get patient data
		this.mapPatient();
		//Add organization and persons
		this.mapAdminDomain();
		//Add authoring device
		this.mapAuthoringDevice();
		//Add add observations and medications
		this.mapEvents();

		//Sections data
		if ( objMedicationList != null && objMedicationList.isEmpty() == false )
		{
			// An empty medication list produces no section at all rather than an empty one; the
			// same rule holds for observations below.
			MedicationsSection objMedSection = new MedicationsSection();
			objMedSection.setEntryList(objMedicationList);
			objSectionList.add(objMedSection);
		}
		if ( objObservationList != null && objObservationList.isEmpty() == false )
		{
			ResultsSummarySection objResultsSection = new ResultsSummarySection();
			objResultsSection.setEntryList(objObservationList);
			objSectionList.add(objResultsSection);
		}
	}

	/**
	 * Reads the author's organisation id and system type. Because it resolves the id against the
	 * organisation map, it must run after mapAdminDomain.
	 */
	private void mapAuthoringDevice() throws Exception
	{
		//Get required elements
		Element elemAuthor       = XmlInspector.getSpecificElementByName(elemOpenHealthRecord, "author", NS_EmisOpen);
		String  strAuthorOrgID   = XmlInspector.getContentByElementNameNS(elemAuthor, "organisation", NS_EmisOpen);
		SpiritOrganisationClientDto  objAuthorOrganization = objOrganizationMap.get(strAuthorOrgID);
		// The custodian and the device's organisation are the same object, so both are null
		// together when the id is missing or unknown.
		objCustodian = objAuthorOrganization;
		
		Element elemSystem       = XmlInspector.getSpecificElementByName(elemAuthor, "system", NS_EmisOpen);
		String  strSystemType    = XmlInspector.getContentByElementNameNS(elemSystem,"systemType", NS_EmisOpen);
		// systemType is the only descriptor read, so it fills both the software name and the model
		// name.
		objAuthorDevice  = new Device();
		objAuthorDevice.setOrganization(objAuthorOrganization);
		objAuthorDevice.setSoftwareName(strSystemType);
		objAuthorDevice.setManufacturerModelName(strSystemType);
	}

	/**
	 * Dispatches each event under the health domain by its eventType text. Matching is exact and
	 * case-sensitive, so "obs" falls into the unknown branch and is only logged.
	 */
	private void mapEvents() throws Exception
	{
		//Get list of events
		ArrayList<Element> elemEventsList = new ArrayList<Element>();
		// Collects the matching elements into the supplied list in document order, which fixes the
		// order of entries in the resulting sections.
		XmlInspector.getSpecificElementsByName(elemEventsList, elemHealthDomain, "event", NS_EmisOpen);
		
		//Loop through list and map events
		for( Element elemEvent : elemEventsList )
		{
			//Get event type
			String strEventType = XmlInspector.getContentByElementNameNS(elemEvent, "eventType", NS_EmisOpen);
			if ( strEventType != null )
			{
				// These eight type codes share one mapping path, so an investigation and an
				// allergy produce the same Observation shape and differ only in their code.
				if ( strEventType.equals("OBS")|| strEventType.equals("INV") || strEventType.equals("VAL") || strEventType.equals("ATT") 
						 || strEventType.equals("ALL") || strEventType.equals("FH") || strEventType.equals("IMM")  || strEventType.equals("TR") )
				{
					//Observations, Investigations, Values, etc.
					this.mapObservation(elemEvent);
				}
				else if ( strEventType.equals("MED") )
				{
					//Medication
					this.mapMedication(elemEvent);
				}
				else
				{
					//Unknown event type
					sysLog.warn("Warning: Unknown EventType '"+strEventType+"'. Cannot process event.");
				}
			}
			else
			{
				// An event without eventType is skipped with a warning rather than failing the
				// whole conversion.
				sysLog.warn("Warning: No EventType set. Cannot process event.");
			}
		}
	}

	private void mapReport(Element elemEvent) throws Exception
	{
		Element elemReport   = XmlInspector.getSpecificElementByName(elemEvent, "report", NS_EmisOpen);
		String  strIssueDate = XmlInspector.getContentByElementNameNS(elemReport, "issueDate", NS_EmisOpen);
		String  strLabID     = XmlInspector.getContentByElementNameNS(elemReport, "reportLabId", NS_EmisOpen);
		
		String  strDateTimeReceivedByLab = XmlInspector.getContentByElementNameNS(elemReport, "dateTimeReceivedByLab", NS_EmisOpen);
		String  strSpecimenType          = XmlInspector.getContentByElementNameNS(elemReport, "specimenType", NS_EmisOpen);

		String  strBattery = XmlInspector.getContentByElementNameNS(elemReport, "battery", NS_EmisOpen);
	}


	/**
	 * Builds one Medication from the event's id, code and display term, and from the medication
	 * child's quantity, first issue date, dosage and duration. It appends the Medication to the
	 * medication list without checking whether any value was found.
	 */
	private void mapMedication(Element elemEvent) throws Exception
	{
		//Get event data
		Medication objMedication   = new Medication();
		String	   strId           = XmlInspector.getContentByElementNameNS(elemEvent, "id", NS_EmisOpen);
		objMedication.setId(new Identifier(strId));

		//Get code and brand name
		Element                elemCode      = XmlInspector.getSpecificElementByName(elemEvent, "code", NS_EmisOpen);
		ConceptDescriptor      objCode       = CdaUtilities.createConceptDescriptor(elemCode);
		String	               strBrandName  = XmlInspector.getContentByElementNameNS(elemEvent, "displayTerm", NS_EmisOpen);
		// The code element supplies the product concept and displayTerm supplies its brand name.
		Product		           objMedProduct = new Product(objCode, strBrandName);
		objMedication.setMedication(objMedProduct);

		//Get dose quantity
		Element                elemMedication    = XmlInspector.getSpecificElementByName(elemEvent, "medication", NS_EmisOpen);
		String                 strPackageValue   = XmlInspector.getContentByElementNameNS(elemMedication, "quantity", NS_EmisOpen);
		String                 strPackageUnit    = XmlInspector.getContentByElementNameNS(elemMedication, "quantityUnit", NS_EmisOpen);
		// The package quantity becomes a PQ value whose value and unit descriptors carry the raw
		// text as both code and display; it is stored as the low bound of an interval with no high
		// bound.
		Value                  objLow            = new Value("PQ", new ConceptDescriptor(strPackageValue, strPackageValue), new ConceptDescriptor(strPackageUnit, strPackageUnit));
		ValueInterval          objQuantity       = new ValueInterval(objLow, null);
		objMedication.setDoseQuantity(objQuantity);

		//Get treatment start date/time
		String                 strStartDateTime  = XmlInspector.getContentByElementNameNS(elemMedication, "firstIssueDate", NS_EmisOpen);
		// Date-only pattern; what the utility returns for a missing or malformed date is not
		// checked here, but a null start later suppresses the end time.
		Date                   datStartDateTime  = DateTimeUtilities.getDate(strStartDateTime, "yyyy-MM-dd");
		objMedication.setEffectiveTime(datStartDateTime);

		//Get medical instructions
		String                 strDosage         = XmlInspector.getContentByElementNameNS(elemMedication, "dosage", NS_EmisOpen);
		objMedication.setMedicalInstructions(strDosage);

		//Get duration of issue
		String                 strDurationOfIssue = XmlInspector.getContentByElementNameNS(elemMedication, "durationOfIssue", NS_EmisOpen);
		// A missing or non-numeric duration is logged and treated as 0, which means no end time is
		// set.
		int                    intDurationOfIssue = 0;
		try
		{
			intDurationOfIssue = Integer.parseInt(strDurationOfIssue);
		}
		catch(Exception e)
		{
			sysLog.error("Cannot parse duration of issue '"+strDurationOfIssue+"'.");
			intDurationOfIssue = 0;
		}

		//Determine treatment end date/time
		if ( datStartDateTime != null && intDurationOfIssue > 0 )
		{
			// The end is the start plus the duration in calendar days; for example, a duration of
			// 28 adds 28 days and rolls over month and year boundaries as Calendar does.
			Calendar objCal = Calendar.getInstance();
			objCal.setTime(datStartDateTime);
			objCal.add(Calendar.DAY_OF_MONTH, intDurationOfIssue);
			objMedication.setEndTime(objCal.getTime());
		}

		//Add medication
		this.objMedicationList.add(objMedication);
	}

	/**
	 * Builds one Observation from the event's id, effective time, code, reference range and value.
	 * It is added to the list only if the observation reports having a value.
	 */
	private void mapObservation(Element elemEvent) throws Exception
	{
		//Get id
		Observation objObservation     = new Observation();
		String	   strId               = XmlInspector.getContentByElementNameNS(elemEvent, "id", NS_EmisOpen);
		objObservation.setId(new Identifier(strId));

		//Get effectiveTime
		String	   strEffectiveTime    = XmlInspector.getContentByElementNameNS(elemEvent, "effectiveTime", NS_EmisOpen);
		// Expects local date-time text with a literal 'T' and no zone or offset part.
		Date	   datObservationTime  = DateTimeUtilities.getDate(strEffectiveTime, "yyyy-MM-dd\'T\'HH:mm:ss");
		objObservation.setEffectiveTime(datObservationTime);

		//Get observation type
		Element                elemCode = XmlInspector.getSpecificElementByName(elemEvent, "code", NS_EmisOpen);
		ConceptDescriptor      objCode  = CdaUtilities.createConceptDescriptor(elemCode);
		objObservation.setObservationType(objCode);

		//Get observation
		Element elemObservation = XmlInspector.getSpecificElementByName(elemEvent, "observation", NS_EmisOpen);

		//Get observation reference range
		Element                elemValue = XmlInspector.getSpecificElementByName(elemObservation, "value", NS_EmisOpen);
		Element                elemAvailableRange = XmlInspector.getSpecificElementByName(elemValue, "availableRange", NS_EmisOpen);
		// mapRange returns null when there is no availableRange and an interval-less Range when it
		// holds neither a numeric nor a text range. The hasValue check keeps both cases off the
		// observation.
		Range	               objRange =  mapRange(elemAvailableRange);
		if ( objRange != null && objRange.hasValue() ) objObservation.setReferencedRange(objRange);

		//Get observation value
		Element elemNumeric =  XmlInspector.getSpecificElementByName(elemValue, "numeric", NS_EmisOpen);
		Element elemText =  XmlInspector.getSpecificElementByName(elemValue, "text", NS_EmisOpen);
		// When both numeric and text children exist, the numeric one wins and the text is ignored.
		if ( elemNumeric != null )
		{
			//Get numeric observation
			String strValue   = XmlInspector.getContentByElementNameNS(elemNumeric, "value", NS_EmisOpen);
			// Units are read from the observation element, not from the numeric element beside the
			// value.
			String strUnits   = XmlInspector.getContentByElementNameNS(elemObservation, "units", NS_EmisOpen);
			Value objValue    = new Value("PQ", new ConceptDescriptor(strValue, strValue), new ConceptDescriptor(strUnits, strUnits));
			objObservation.getObservationValueList().add(objValue);
		}
		else if ( elemText != null )
		{
			//Get text observation
			String strValue   = elemText.getTextContent();
			// A text result is stored as an ST value whose descriptor holds the full text as both
			// code and display, with no unit.
			Value objValue    = new Value("ST", new ConceptDescriptor(strValue, strValue), null);
			objObservation.getObservationValueList().add(objValue);
		}

		//Get abnormal?
		Element elemAbnormal =  XmlInspector.getSpecificElementByName(elemValue, "abnormal", NS_EmisOpen);
		boolean boolAbnormalValue = XmlInspector.getAttributeBooleanValue(elemAbnormal, "value", false);
		String  strAbnormalDescription = XmlInspector.getAttributeValue(elemAbnormal, "description");
		//@todo: map abnormal interpretation code

		//Get Episodicity
		String strEpisodicity = XmlInspector.getContentByElementNameNS(elemObservation, "episodicity", NS_EmisOpen);

		//Get problem ID
		Element elemComplexObservation = XmlInspector.getSpecificElementByName(elemObservation, "complexObservation", NS_EmisOpen);
		String strChildLink = XmlInspector.getContentByElementNameNS(elemComplexObservation, "childLink", NS_EmisOpen);
		if ( strChildLink != null && strChildLink.equals("") == false )
		{
			//@todo: get reference to event (map child observations, e.g. diastolic, systolic)
		}

		//Add observation
		if ( objObservation != null && objObservation.hasValue() )
		{
			// The observation is kept only when hasValue reports true, so an event that produced
			// no mapped data adds nothing to the results section.
			this.objObservationList.add(objObservation);
		}
	}

	/**
	 * Converts an availableRange into a Range holding a low and high interval. Null input gives
	 * null, and a range holding neither numeric nor text form gives a Range without an interval.
	 */
	private Range mapRange(Element elemRange) throws Exception
	{
		//Element exists?
		if ( elemRange == null ) return null;

		Range                  objRange = new Range();
		String                 strDescription  = XmlInspector.getContentByElementNameNS(elemRange, "description", NS_EmisOpen);
		Element                elemNumericRange = XmlInspector.getSpecificElementByName(elemRange, "numericRange", NS_EmisOpen);
		Element                elemTextRange = XmlInspector.getSpecificElementByName(elemRange, "textRange", NS_EmisOpen);
		if ( elemNumericRange != null )
		{
			//Numeric range
			Element                elemLow = XmlInspector.getSpecificElementByName(elemNumericRange, "low", NS_EmisOpen);
			// Numeric bounds come from the value attribute of the low and high elements, not from
			// their text content.
			String                 strLowValue = XmlInspector.getAttributeValue(elemLow, "value");
			Element                elemHigh = XmlInspector.getSpecificElementByName(elemNumericRange, "high", NS_EmisOpen);
			String                 strHighValue = XmlInspector.getAttributeValue(elemHigh, "value");

			String                 strUnits = XmlInspector.getContentByElementNameNS(elemNumericRange, "units", NS_EmisOpen);
			// One units descriptor instance is shared by both bounds.
			ConceptDescriptor      objUnits = new ConceptDescriptor(strUnits, strUnits);

			Value                  objLow = new Value("PQ", new ConceptDescriptor(strLowValue, strLowValue), objUnits);
			Value                  objHigh = new Value("PQ", new ConceptDescriptor(strHighValue, strHighValue), objUnits);

			ValueInterval          objValueInterval = new ValueInterval(objLow, objHigh);
			objRange.setValueInterval(objValueInterval);
		}
		else if ( elemTextRange != null )
		{
			//Text range
			String                 strLowValue = XmlInspector.getContentByElementNameNS(elemRange, "low", NS_EmisOpen);
			// Text bounds are stored as ST values without units.
			String                 strHighValue = XmlInspector.getContentByElementNameNS(elemRange, "high", NS_EmisOpen);

			Value                  objLow = new Value("ST", new ConceptDescriptor(strLowValue, strLowValue), null);
			Value                  objHigh = new Value("ST", new ConceptDescriptor(strHighValue, strHighValue), null);

			ValueInterval          objValueInterval = new ValueInterval(objLow, objHigh);
			objRange.setValueInterval(objValueInterval);
		}
		return objRange;
	}

	/**
	 * Sets the document's effective time from the record's creationTime.
	 */
	private void mapCreationTime() throws Exception
	{
		// get Document creation time
		String strCreationTime = XmlInspector.getContentByElementNameNS(elemOpenHealthRecord, "creationTime", NS_EmisOpen);
		// parse date/time and get date
		try
		{
			// OffsetDateTime.parse needs ISO-8601 text with an offset or Z; text without an
			// offset, or a missing value (null), throws, and both cases land in the catch below.
			OffsetDateTime dateTime = OffsetDateTime.parse(strCreationTime);
			datEffectiveTime = Date.from(dateTime.toInstant());
		}
		catch (Exception e)
		{
			sysLog.error("Cannot parse creationTime '"+strCreationTime+"' from document.", e);
			// A bad or missing creation time does not stop the conversion; the CDA header simply
			// gets a null effective time.
			datEffectiveTime = null;
		}
	}

	/**
	 * Organisations are mapped first, and mapPerson depends on that order: it links each person to
	 * an organisation looked up in the map filled by the first loop.
	 */
	private void mapAdminDomain() throws Exception
	{
		//Organization
		ArrayList<Element> elemOrganizationList = new ArrayList<Element>();
		XmlInspector.getSpecificElementsByName(elemOrganizationList, elemAdminDomain, "organisation", NS_EmisOpen);
		for ( Element elemOrganization : elemOrganizationList )
		{
			this.mapOrganization(elemOrganization);
		}

		//Person
		ArrayList<Element> elemPersonList = new ArrayList<Element>();
		// Every person element under the admin domain is mapped in document order.
		XmlInspector.getSpecificElementsByName(elemPersonList, elemAdminDomain, "person", NS_EmisOpen);
		for ( Element elemPerson : elemPersonList )
		{
			MedicalPerson objPerson = this.mapPerson(elemPerson);
			objParticipantList.add(objPerson);
		}
	}

	/**
	 * Builds an organisation DTO from id, name, type and main location, then stores it in the
	 * organisation map under its id text.
	 */
	private void mapOrganization(Element elemOrganization) throws Exception
	{
		//Create org
		SpiritOrganisationClientDto objOrganization = new SpiritOrganisationClientDto();

		//Get organization ID
		String strId = XmlInspector.getContentByElementNameNS(elemOrganization, "id", NS_EmisOpen);
		objOrganization.setOid(strId);

		//Get organization name
		String strName = XmlInspector.getContentByElementNameNS(elemOrganization, "name", NS_EmisOpen);
		objOrganization.setOrganisationName(strName);

		//Get type code
		Element elemHealthcareFacilityTypeCode = XmlInspector.getSpecificElementByName(elemOrganization, "organisationType", NS_EmisOpen);
		// The business category prefers the concept's code and falls back to its display text when
		// the code is null or empty; when both are empty, no category is set.
		ConceptDescriptor     	 objHealthcareFacilityTypeCode = CdaUtilities.createConceptDescriptor(elemHealthcareFacilityTypeCode);
		String strHealthcareFacilityTypeCode = null;
		if ( objHealthcareFacilityTypeCode != null )
		{
			//Map code
			if ( objHealthcareFacilityTypeCode.getCode() != null && objHealthcareFacilityTypeCode.getCode().equals("") == false )
				strHealthcareFacilityTypeCode = objHealthcareFacilityTypeCode.getCode();
			else if ( objHealthcareFacilityTypeCode.getDisplay() != null && objHealthcareFacilityTypeCode.getDisplay().equals("") == false )
				strHealthcareFacilityTypeCode = objHealthcareFacilityTypeCode.getDisplay();
		}
		if ( strHealthcareFacilityTypeCode != null )
		{
			objOrganization.setBusinessCategory(new String[]{strHealthcareFacilityTypeCode});
		}

		//Get data from location
		String strMainLocation = XmlInspector.getContentByElementNameNS(elemOrganization, "mainLocation", NS_EmisOpen);
		// The main location can override the category chosen above, because mapLocation sets the
		// business category again from the location type when it finds one.
		mapLocation(strMainLocation, objOrganization);
		
		//Map into hash map
		this.objOrganizationMap.put(strId, objOrganization);
	}

	/**
	 * Finds the admin-domain location whose id child equals the given id. From it the organisation
	 * gets a category, address and phone numbers; a null or empty id, or no matching location,
	 * leaves the organisation unchanged.
	 */
	private void mapLocation(String strLocationId, SpiritOrganisationClientDto objOrganization) throws Exception
	{
		//Get location
		if ( strLocationId != null && strLocationId.equals("") == false )
		{
			// The search runs over the whole admin domain, not just the organisation element,
			// because locations are stored alongside organisations and referenced by id.
			Element elemLocation = XmlInspector.getSpecificElementByNameAndChildContent(elemAdminDomain, "location", "id", strLocationId, NS_EmisOpen, false);
			if ( elemLocation != null )
			{
				//Get type code
				Element             elemPracticeSettingCode = XmlInspector.getSpecificElementByName(elemLocation, "locationType", NS_EmisOpen);
				ConceptDescriptor     	objPracticeSettingCode = CdaUtilities.createConceptDescriptor(elemPracticeSettingCode);
				String 					strPracticeSettingCode = null;
				if ( objPracticeSettingCode != null )
				{
					//Map code
					if ( objPracticeSettingCode.getCode() != null && objPracticeSettingCode.getCode().equals("") == false )
						strPracticeSettingCode = objPracticeSettingCode.getCode();
					else if ( objPracticeSettingCode.getDisplay() != null && objPracticeSettingCode.getDisplay().equals("") == false )
						strPracticeSettingCode = objPracticeSettingCode.getDisplay();
				}
				if ( strPracticeSettingCode != null )
				{
					// Replaces any category array set from organisationType, so the location type
					// takes precedence when present.
					objOrganization.setBusinessCategory(new String[]{strPracticeSettingCode});
				}
				
				//Get address data
				this.mapAddr(elemLocation, objOrganization);

				//Get contact data (home, work, mobile phone, etc.)
				ArrayList<Element> objContactElemList = new ArrayList<Element>();
				XmlInspector.getSpecificElementsByName(objContactElemList, elemLocation, "contact", NS_EmisOpen);
				for( Element elemContact : objContactElemList )
				{
					this.mapContactInformation(elemContact, objOrganization);
				}
			}
		}
	}
	
	/**
	 * Builds the patient DTO from the patient element of the response using the envelope
	 * namespace. It sets objPatient only when that element exists.
	 */
	private void mapPatient() throws Exception
	{
		//EhrExtractResponse
		Element elemPatient  = XmlInspector.getSpecificElementByName(elemEhrExtractResponse, "patient", NS_Mig);
		if ( elemPatient != null )
		{
			//Init patient
			objPatient = new EhrPatientClientDto();

			//Get primaryIdentifier
			Element elemPrimaryId = XmlInspector.getSpecificElementByName(elemPatient, "primaryIdentifier", NS_Mig);
			String  strIdRoot = XmlInspector.getAttributeValue(elemPrimaryId, "type");
			// The identifier's text becomes the patient ID; its type attribute is read but is not
			// used in the ID.
			String  strIdExt = elemPrimaryId.getTextContent();

			//Get person element
			Element elemPerson = XmlInspector.getSpecificElementByName(elemPatient, "person", NS_Mig);
			
			//Get name
			Element elemName       = XmlInspector.getSpecificElementByName(elemPerson, "name", NS_Mig);
			String  strFamily      = XmlInspector.getContentByElementNameNS(elemName, "familyName", NS_Mig);
			String  strGivenName   = XmlInspector.getContentByElementNameNS(elemName, "givenName", NS_Mig);
			objPatient.setGivenName    (strGivenName);
			objPatient.setFamilyName(strFamily);

			//Get gender
		    String  strGender = XmlInspector.getContentByElementNameNS(elemPerson, "gender", NS_Mig);
		    // Only the exact words "Female" and "Male" map to F and M; any other value, including
		    // lower case or a missing gender, gives null.
		    strGender = "Female".equals(strGender) ? "F" : "Male".equals(strGender) ? "M" : null;
		    objPatient.setSex(strGender);
		    
			//Get birth date
		    String  strBirthdate = XmlInspector.getContentByElementNameNS(elemPerson, "birthDate", NS_Mig);
			Date    datBirthdate = DateTimeUtilities.getDate(strBirthdate, "yyyy-MM-dd");
			// The birth date is parsed with a date-only pattern and then passed back through the
			// utility with pattern yyyyMMdd for the patient DTO.
			objPatient.setBirthdate(DateTimeUtilities.getDate(datBirthdate, "yyyyMMdd"));
			
			//Get address
			this.mapAddr(elemPatient, this.objPatient);
			
			ArrayList<EhrPIDClientDto> pids = new ArrayList<EhrPIDClientDto>();
			EhrPIDClientDto pid = new EhrPIDClientDto();
			pid.setPatientID(strIdExt);
			// create domain part: the local domain, as the ID's type (strIdRoot, e.g. "NHS") is no OID
			EhrDomainClientDto domain = new EhrDomainClientDto();
			// The patient ID is placed in a fixed ISO-typed assigning domain and marked local, so
			// it does not depend on the identifier type in the XML.
			domain.setAuthUniversalID("2.16.850.1.113213.2.10.1.99.3.1");
			pid.setDomain(domain);
			domain.setAuthUniversalIDType("ISO");
			
			pid.setFlagLocalPI();
			pid.setPatientIDType("PI");
			pid.setFlagLocalXDS();
			pids.add(pid);
			objPatient.setPid(pids);


		}
	}
	
	/**
	 * Fills the patient's postcode and street from an address in the envelope namespace. An
	 * Unstructured address is flattened into one street string; any other type maps its postCode,
	 * street, town and county fields.
	 */
	private void mapAddr(Element elemParent, EhrPatientClientDto objPatient) throws Exception
	{
		Element elemAddr    = XmlInspector.getSpecificElementByName(elemParent, "address", NS_Mig);
		String  strType = XmlInspector.getAttributeValue(elemAddr, "type");
		if ( strType != null && strType.equals("Unstructured") )
		{
			//Unstructured address
			Element elemUnstructuredAddr = XmlInspector.getSpecificElementByName(elemAddr, "unstructuredAddress", NS_Mig);
			String  strPostCode = XmlInspector.getContentByElementNameNS(elemUnstructuredAddr, "postCode", NS_Mig);
			objPatient.setZip(strPostCode);
			String  strAddress = "";
			//Get address lines
			int    i = 1;
			Element elemLine = null;
			do
			{
				// Reads line1, line2 and so on until the first missing number, so a gap stops the
				// scan: line1 and line3 without line2 yield only line1. Each line is followed by
				// one space, so lines "A" and "B" give "A B ".
				elemLine = XmlInspector.getSpecificElementByName(elemUnstructuredAddr, "line"+i, NS_Mig);
				String strLine = null;
				if ( elemLine != null )
				{
					strLine  = elemLine.getTextContent();
					strAddress += strLine + " ";
					i++;
				}
				else break;
			} while ( elemLine != null );
			objPatient.setStreetAddress(strAddress);
		}
		else
		{
			String  strPostCode = XmlInspector.getContentByElementNameNS(elemAddr, "postCode", NS_Mig);
			objPatient.setZip(strPostCode);
			String  strStreet = XmlInspector.getContentByElementNameNS(elemAddr, "street", NS_Mig);
			objPatient.setStreetAddress(strStreet);
			String  strCity = XmlInspector.getContentByElementNameNS(elemAddr, "town", NS_Mig);
			objPatient.setCity(strCity);
			String  strCounty = XmlInspector.getContentByElementNameNS(elemAddr, "county", NS_Mig);
			objPatient.setState(strCounty);
		}
	}
	
	/**
	 * Maps a person element to a participant with id, name, title, address, contacts, function
	 * code and organisation. It returns null for a null element or when the result reports no
	 * value.
	 */
	private MedicalPerson mapPerson(Element elemPerson) throws Exception
	{
		MedicalPerson objPerson = null;
		if ( elemPerson != null )
		{
			//Init participant
			objPerson = new MedicalPerson();
			objPerson.setPerson(new SpiritUserClientDto());

			//Get user id
			String strUserId = XmlInspector.getContentByElementNameNS(elemPerson, "id", NS_EmisOpen);
			// The id is kept as the uid and is also the key used below to find the person's
			// userInRole entry.
			objPerson.getPerson().setUid(new String[]{strUserId});

			//Get name
			String  strForenames = XmlInspector.getContentByElementNameNS(elemPerson, "forenames", NS_EmisOpen);
			objPerson.getPerson().setGivenName(new String[]{strForenames});
			String  strSurname = XmlInspector.getContentByElementNameNS(elemPerson, "surname", NS_EmisOpen);
			objPerson.getPerson().setSurname(new String[]{strSurname});
			String  strTitle = XmlInspector.getContentByElementNameNS(elemPerson, "title", NS_EmisOpen);
			objPerson.getPerson().setTitle(new String[]{strTitle});

			//Get address
			this.mapAddr(elemPerson, objPerson.getPerson());

			//Get contact data (home, work, mobile phone, etc.)
			ArrayList<Element> objContactElemList = new ArrayList<Element>();
			XmlInspector.getSpecificElementsByName(objContactElemList, elemPerson, "contact", NS_EmisOpen);
			for( Element elemContact : objContactElemList )
			{
				mapContactInformation(elemContact, objPerson);
			}
			
			//get userInRole element
			Element elemUserInRole = XmlInspector.getSpecificElementByNameAndChildContent(elemOpenHealthRecord, "userInRole", "user", strUserId, NS_EmisOpen, false);
			// The role id defaults to the user id, so a person without a userInRole entry, or with
			// an empty role, is matched against a role whose id equals the user id.
			String  strRoleId = strUserId;
			if ( elemUserInRole != null )
			{
				//get role id
				String  strRId = XmlInspector.getContentByElementNameNS(elemUserInRole, "role", NS_EmisOpen);
				if ( strRId != null && strRId.equals("") == false ) strRoleId = strRId; 
			}

			//get role element
			Element elemRole = XmlInspector.getSpecificElementByNameAndChildContent(elemOpenHealthRecord, "role", "id", strRoleId, NS_EmisOpen, false);
			// Without a matching role the person gets no function code and no organisation.
			if ( elemRole != null )
			{
				//map code
				Element elemCategory = XmlInspector.getSpecificElementByName(elemRole, "userCategory", NS_EmisOpen);
				ConceptDescriptor     objFunctionCode = CdaUtilities.createConceptDescriptor(elemCategory);
				objPerson.setFunctionCode(objFunctionCode);
				
				//Get organization
				String strOrganizationId = XmlInspector.getContentByElementNameNS(elemRole, "organisation", NS_EmisOpen);
				if ( strOrganizationId != null && strOrganizationId.equals("") == false )
				{
					//Get organization from hash map
					SpiritOrganisationClientDto objOrg =objOrganizationMap.get(strOrganizationId);
					if ( objOrg != null )
					{
						//Add organization
						objPerson.getPerson().setLoginOrganisation(objOrg);
					}
				}
			}

			// The type and class codes are set only on persons that carry data, so hasValue is
			// checked before they are added.
			if ( objPerson.hasValue() == false )
			{
				objPerson = null;
			}
			else
			{
				objPerson.setTypeCode("RESP");
				objPerson.setClassCode("PSN");
			}
		}

		return objPerson;
	}

	/**
	 * Routes a person's contact by type: H goes to the home phone, M to the mobile, and any other
	 * non-empty type to the telephone numbers. A contact with an empty type or value is dropped.
	 */
	private void mapContactInformation(Element elemContact, MedicalPerson objPerson) throws Exception
	{
		//get contact type and value
		String strContactType = XmlInspector.getContentByElementNameNS(elemContact, "contactType", NS_EmisOpen);
		String strContactInfo = XmlInspector.getContentByElementNameNS(elemContact, "value", NS_EmisOpen);
		
		//Add contact information
		if ( strContactType != null && strContactType.equals("") == false &&
		     strContactInfo != null && strContactInfo.equals("") == false )
		{
			if ( strContactType.equals("H") )
			{
				//Set home phone
				objPerson.getPerson().setHomePhone(appendValueToArray(objPerson.getPerson().getHomePhone(), strContactInfo));
			}
			else if ( strContactType.equals("M") )
			{
				//Set mobile
				objPerson.getPerson().setMobile(appendValueToArray(objPerson.getPerson().getMobile(), strContactInfo));
			}
			else
			{
				//Set telephone number  
				objPerson.getPerson().setTelephoneNumber(appendValueToArray(objPerson.getPerson().getTelephoneNumber(), strContactInfo));
			}
		}
	}
	
	/**
	 * Unlike the person variant, all contact types of an organisation go into its telephone
	 * numbers; a contact with an empty type or value is still dropped.
	 */
	private void mapContactInformation(Element elemContact, SpiritOrganisationClientDto objOrg) throws Exception
	{
		//get contact type and value
		String strContactType = XmlInspector.getContentByElementNameNS(elemContact, "contactType", NS_EmisOpen);
		String strContactInfo = XmlInspector.getContentByElementNameNS(elemContact, "value", NS_EmisOpen);
		
		//Add contact information
		if ( strContactType != null && strContactType.equals("") == false &&
		     strContactInfo != null && strContactInfo.equals("") == false )
		{
			//Set telephone number  
			objOrg.setTelephoneNumber(appendValueToArray(objOrg.getTelephoneNumber(), strContactInfo));
		}
	}

	/**
	 * Returns a new array one element longer with the value appended; a null or empty input gives
	 * a single-element array. For example, ["a"] plus "b" gives ["a","b"], and the input array is
	 * never modified.
	 */
	private String[] appendValueToArray( String[] strArray, String strValue ) throws Exception
	{
		if ( strArray != null && strArray.length > 0 )
		{
			String[] strNewArray = new String[strArray.length+1];
			for ( int i = 0; i < strArray.length; i++ ) strNewArray[i] = strArray[i];
			strNewArray[strNewArray.length-1] = strValue;
			return strNewArray;
		}
		else
		{
			return new String[]{strValue};
		}
	}

	/**
	 * For structured addresses, town is stored as locality and county as state.
	 */
	private void mapAddr(Element elemParent, IAddr objAddr) throws Exception
	{
		// Reads the address from the record-content namespace, unlike the patient variant above,
		// which uses the envelope namespace.
		Element elemAddr    = XmlInspector.getSpecificElementByName(elemParent, "address", NS_EmisOpen);
		String  strType = XmlInspector.getAttributeValue(elemAddr, "type");
		if ( strType != null && strType.equals("Unstructured") )
		{
			//Unstructured address
			Element elemUnstructuredAddr = XmlInspector.getSpecificElementByName(elemAddr, "unstructuredAddress", NS_EmisOpen);
			String  strPostCode = XmlInspector.getContentByElementNameNS(elemUnstructuredAddr, "postCode", NS_EmisOpen);
			objAddr.setPostalCode(new String[]{strPostCode});
			String  strAddress = "";
			//Get address lines
			int    i = 1;
			Element elemLine = null;
			do
			{
				elemLine = XmlInspector.getSpecificElementByName(elemUnstructuredAddr, "line"+i, NS_EmisOpen);
				// This loop appends once more after the last line: a missing element contributes
				// empty text plus a space, so lines "A" and "B" give "A B " followed by one extra
				// space.
				String strLine = (elemLine != null) ? elemLine.getTextContent() : "";
				strAddress += strLine + " ";
				i++;
			} while ( elemLine != null );
			objAddr.setStreet(new String[]{strAddress});
		}
		else
		{
			String  strPostCode = XmlInspector.getContentByElementNameNS(elemAddr, "postCode", NS_EmisOpen);
			objAddr.setPostalCode(new String[]{strPostCode});
			String  strStreet = XmlInspector.getContentByElementNameNS(elemAddr, "street", NS_EmisOpen);
			String  strHouseName = XmlInspector.getContentByElementNameNS(elemAddr, "houseNameFlat", NS_EmisOpen);
			// The house name or flat follows the street after a comma. When the street is empty,
			// the house name is used alone, even if that is null.
			if (strStreet != null && strStreet.length() > 0) {
				if (strHouseName != null && strHouseName.length() > 0) {
					objAddr.setStreet(new String[]{strStreet + ", " + strHouseName});
				} else
				{
					objAddr.setStreet(new String[]{strStreet});
				}
			}
			else
			{
				objAddr.setStreet(new String[]{strHouseName});
			}

			String  strCity = XmlInspector.getContentByElementNameNS(elemAddr, "town", NS_EmisOpen);
			objAddr.setLocality(new String[]{strCity});
			String  strCounty = XmlInspector.getContentByElementNameNS(elemAddr, "county", NS_EmisOpen);
			objAddr.setState(new String[]{strCounty});
		}
	}	
}

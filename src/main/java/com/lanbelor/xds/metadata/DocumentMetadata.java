package com.lanbelor.xds.metadata;

import com.lanbelor.configuration.xds.metadata.IHEClassification;
import com.lanbelor.configuration.xds.metadata.MimeType;
import com.lanbelor.soap.util.UUIDFactory;
import com.lanbelor.xds.util.DateFormater;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Document Metadata.
 */
public class DocumentMetadata extends Metadata {

	/**
	 * Keep this value unchanged so instances serialized earlier can still be read back.
	 */
	private static final long serialVersionUID = 3437404923144258269L;

	private MimeType mime_type = null;
	private List<AuthorMetadata> authorMetadata = null;
	private String service_start_time = null;
	/** time stamp as calendar object */
	private Calendar service_start_time_calendar = null;
	private String service_stop_time = null;
	/** time stamp as calendar object */
	private Calendar service_stop_time_calendar = null;

	private String language_code = null;
	private String creation_time = null;
	/** time stamp as calendar object */
	private Calendar creation_time_calendar = null;
	private String legal_authenticator = null;
	private String source_record_target_id = null;
	/**
	 * These four lists start empty so the add methods and the JSON constructor can append without
	 * a null check. Their setters may still replace them with null.
	 */
	private List<String> source_record_target_info = new ArrayList<String>();
	private List<String> referenceIdList = new ArrayList<String>();

	private IHEClassification class_code = null;
	private IHEClassification type_code = null;
	private IHEClassification practice_setting_code = null;
	private List<IHEClassification> event_code = new ArrayList<IHEClassification>();
	private List<IHEClassification> confidentiality_code = new ArrayList<IHEClassification>();
	private IHEClassification healthcare_facility_code = null;
	private IHEClassification format_code = null;

	private String parent_document_id = null;
	private String parent_document_relationship = null;

	/**
	 * Each row pairs a relationship name with its short code, for example {"Replacement", "RPLC"}.
	 * Index 0 holds the name and index 1 the code.
	 */
	public final static String[][] RELATIONS = { { "Addendum", "APND" }, { "Replacement", "RPLC" },
			{ "Transformation", "XFRM" }, { "Transformation/Replacement", "XFRM_RPLC" } };

	/**
	 * Maps slot name to value. A second slot with the same name replaces the earlier value.
	 */
	private HashMap<String, String> customSlotMap = new HashMap<String, String>();

	/**
	 * The public constructor, creates a unique ID
	 */
	public DocumentMetadata() {
		super();
		// This constructor generates the unique ID. The JSON constructor instead takes uniqueId
		// from the input.
		this.createUniqueID();
	}
	
	/**
	 * Keys read with the one-argument get or getJSONArray are required: author, classCode,
	 * creationTime, formatCode, healthcareFacilityTypeCode, languageCode, patientId,
	 * practiceSettingCode, sourcePatientId, title, typeCode and uniqueId. A missing one throws
	 * JSONException. Keys read with the extra false argument are treated as optional and may yield
	 * null.
	 */
	public DocumentMetadata(final JSONObject jsonObject) throws JSONException {
		
		final JSONArray authorArray = jsonObject.getJSONArray("author");
		if (authorArray != null) {
			this.authorMetadata = new ArrayList<AuthorMetadata>();
			for (int i = 0; i < authorArray.length(); i++) {
				this.authorMetadata.add(new AuthorMetadata(authorArray.getJSONObject(i)));
			}
		}

		this.setClassCode(new IHEClassification((jsonObject.getJSONObject("classCode"))));
		// Every (String) cast in this constructor throws ClassCastException when the value is
		// present but not a string.
		this.setDescription((String) jsonObject.opt("comments"));
		
		final JSONArray confidentialityCodeArray = jsonObject.optJSONArray("confidentialityCode");
		if (confidentialityCodeArray != null) {
			for (int i = 0; i < confidentialityCodeArray.length(); i++) {
				// Appends to the list created by the field initializer, which runs before this
				// constructor body.
				this.addConfidentialityCode(new IHEClassification(confidentialityCodeArray.getJSONObject(i)));
			}
		}
		
		// No calendar is held yet at this point, so this setter and the service time setters below
		// parse their strings into calendars.
		this.setCreationTime((String) jsonObject.get("creationTime"));

		// When entryUUID is missing, a fresh URN UUID is generated. Two parses of the same input
		// without entryUUID therefore end up with different UUIDs.
		final String uuid = (String) jsonObject.opt("entryUUID");
		if (uuid == null) {
			this.setUUID(UUIDFactory.getInstance().newURNUUID());
		} else {
			this.setUUID(uuid);
		}
		
		final JSONArray eventCodeArray = jsonObject.optJSONArray("eventCode");
		if (eventCodeArray != null) {
			for (int i = 0; i < eventCodeArray.length(); i++) {
				this.addEventCode(new IHEClassification(eventCodeArray.getJSONObject(i)));
			}
		}
	
		this.setFormatCode(new IHEClassification((jsonObject.getJSONObject("formatCode"))));
		this.setHealthcareFacilityCode(new IHEClassification((jsonObject.getJSONObject("healthcareFacilityTypeCode"))));
		this.setLanguageCode((String) jsonObject.get("languageCode"));
		this.setLegalAuthenticator((String) jsonObject.opt("legalAuthenticator"));
		this.setMimeType(new MimeType(jsonObject));
		this.setPatientID((String) jsonObject.get("patientId"));
		this.setPracticeSettingCode(new IHEClassification((jsonObject.getJSONObject("practiceSettingCode"))));
		this.setServiceStartTime((String) jsonObject.opt("serviceStartTime"));
		this.setServiceStopTime((String) jsonObject.opt("serviceStopTime"));

		this.setSourceRecordTargetID((String) jsonObject.get("sourcePatientId"));
		
		// When sourcePatientInfo is absent, the empty list from the field initializer is kept. The
		// same holds for referenceIdList below.
		final JSONArray sourcePatientInfoArray = jsonObject.optJSONArray("sourcePatientInfo");
		if (sourcePatientInfoArray != null) {
			final List<String> sourceRecordTargetInfos = new ArrayList<String>();
			for (int i = 0; i < sourcePatientInfoArray.length(); i++) {
				sourceRecordTargetInfos.add(sourcePatientInfoArray.getString(i));
			}
			
			this.setSourceRecordTargetInfo(sourceRecordTargetInfos);
		}
		
		this.setName((String) jsonObject.get("title"));
		this.setTypeCode(new IHEClassification((jsonObject.getJSONObject("typeCode"))));
		// uniqueId always comes from the input here; createUniqueID is not called on this path.
		this.setUniqueID((String) jsonObject.get("uniqueId"));

		final JSONArray referenceIdListArray = jsonObject.optJSONArray("referenceIdList");
		if (referenceIdListArray != null) {
			final List<String> referenceIds = new ArrayList<String>();
			for (int i = 0; i < referenceIdListArray.length(); i++) {
				referenceIds.add(referenceIdListArray.getString(i));
			}
			
			this.setReferenceIdList(referenceIds);
		}
	}
	
	public List<AuthorMetadata> getAuthor() {
		return this.authorMetadata;
	}

	public void setAuthor(final List<AuthorMetadata> authorMetadata) {
		this.authorMetadata = authorMetadata;
	}

	/**
	 * get the class code
	 * 
	 * @return the class code
	 */
	public IHEClassification getClassCode() {
		return this.class_code;
	}

	/**
	 * set the class code
	 * 
	 * @param class_code the class code
	 */
	public void setClassCode(final IHEClassification class_code) {
		this.class_code = class_code;
	}

	/**
	 * get the array of confidentiality codes
	 * 
	 * @return the array of confidentiality codes
	 */
	public List<IHEClassification> getConfidentialityCode() {
		return this.confidentiality_code;
	}

	/**
	 * set the confidentiality code
	 * 
	 * @param confidentiality_code the confidentiality codes
	 */
	public void setConfidentialityCode(final List<IHEClassification> confidentiality_code) {
		this.confidentiality_code = confidentiality_code;
	}

	/**
	 * Add a confidentiality code to the list
	 */
	public void addConfidentialityCode(final IHEClassification confidentiality_code) {
		// Needs a non-null list; after setConfidentialityCode(null) this throws
		// NullPointerException.
		this.confidentiality_code.add(confidentiality_code);
	}

	/**
	 * get the creation time
	 * 
	 * @return the creation time
	 */
	public String getCreationTime() {
		return this.creation_time;
	}

	/**
	 * get the creation time as a calendar object
	 * 
	 * @return the creation time as a calendar object
	 */
	public Calendar getCreationTimeCalendar() {
		return this.creation_time_calendar;
	}

	/**
	 * set the creation time
	 * 
	 * @param calendar a time calendar
	 */
	public void setCreationTime(final Calendar calendar) {
		// DateFormater.formatDate decides validity. When it returns null, both the string and the
		// calendar are cleared, so after this call both fields are set or both are null.
		final String date_time = DateFormater.formatDate(calendar);
		if (date_time != null) {
			this.creation_time = date_time;
			this.creation_time_calendar = calendar;
		} else {
			this.creation_time = null;
			this.creation_time_calendar = null;
		}
	}

	/**
	 * set the creation time from a XDS time stamp
	 * 
	 * @param creation_time
	 */
	public void setCreationTime(final String creation_time) {
		// Null and the empty string both clear the timestamp and its calendar.
		if ((creation_time == null) || (creation_time.length() == 0)) {
			this.creation_time = null;
			this.creation_time_calendar = null;
		} else {
			this.creation_time = creation_time;
			// The calendar is parsed from the string, so both tell the same time.
			this.creation_time_calendar = DateFormater.parseDate(creation_time);
		}
	}

	/**
	 * get the array of event codes
	 * 
	 * @return the array of event codes
	 */
	public List<IHEClassification> getEventCode() {
		return this.event_code;
	}

	/**
	 * set the event codes
	 * 
	 * @param event_code the event codes
	 */
	public void setEventCode(final List<IHEClassification> event_code) {
		this.event_code = event_code;
	}

	/**
	 * Add an event code to the list
	 */
	public void addEventCode(final IHEClassification c) {
		this.event_code.add(c);
	}

	/**
	 * Remove an event code from the list
	 */
	public void removeEventCode(final IHEClassification c) {
		// Removes only the first entry equal to c, as decided by IHEClassification's equals.
		this.event_code.remove(c);
	}

	/**
	 * get the format code
	 * 
	 * @return the format code
	 */
	public IHEClassification getFormatCode() {
		return this.format_code;
	}

	/**
	 * set the format code
	 * 
	 * @param format_code the format code
	 */
	public void setFormatCode(final IHEClassification format_code) {
		this.format_code = format_code;
	}

	/**
	 * get the healthcare facility code
	 * 
	 * @return the healthcare facility code
	 */
	public IHEClassification getHealthcareFacilityCode() {
		return this.healthcare_facility_code;
	}

	/**
	 * set the healthcare facility code
	 * 
	 * @param healthcare_facility_code the healthcare facility code
	 */
	public void setHealthcareFacilityCode(final IHEClassification healthcare_facility_code) {
		this.healthcare_facility_code = healthcare_facility_code;
	}

	/**
	 * get the language code
	 * 
	 * @return the language code
	 */
	public String getLanguageCode() {
		return this.language_code;
	}

	/**
	 * set the language code
	 * 
	 * @param language_code the language code
	 */
	public void setLanguageCode(final String language_code) {
		this.language_code = language_code;
	}

	/**
	 * get the legal authenticator
	 * 
	 * @return the legal authenticator
	 */
	public String getLegalAuthenticator() {
		return this.legal_authenticator;
	}

	/**
	 * set the legal authenticator
	 * 
	 * @param legal_authenticator the legal authenticator
	 */
	public void setLegalAuthenticator(final String legal_authenticator) {
		this.legal_authenticator = legal_authenticator;
	}

	/**
	 * get the (desired) document mime type
	 * 
	 * @return the desired document mime type
	 */
	public MimeType getMimeType() {
		return this.mime_type;
	}

	/**
	 * set the desired document mime type
	 * 
	 * @param mime_type a document mime type
	 */
	public void setMimeType(final MimeType mime_type) {
		this.mime_type = mime_type;
	}

	/**
	 * get the parent document ID
	 * 
	 * @return the parent document ID
	 */
	public String getParentDocumentID() {
		return this.parent_document_id;
	}

	/**
	 * set the parent document ID
	 * 
	 * @param parent_document_id the parent document ID
	 */
	public void setParentDocumentID(final String parent_document_id) {
		// Null clears the parent ID. An empty string is ignored and leaves the previous value in
		// place.
		if (parent_document_id == null) {
			this.parent_document_id = parent_document_id;
		} else if (parent_document_id.length() != 0) {
			this.parent_document_id = parent_document_id;
		}
	}

	/**
	 * get the parent document relationship (Addendum/Replacement/Transformation/Transformation-Replacement)
	 * 
	 * @return the parent document relationship
	 */
	public String getParentDocumentRelationship() {
		return this.parent_document_relationship;
	}

	/**
	 * set the parent document relationship
	 * 
	 * @param parent_document_relationship the parent document relationship
	 */
	public void setParentDocumentRelationship(final String parent_document_relationship) {
		// Same rule as setParentDocumentID: null clears the value, and an empty string leaves the
		// previous value untouched.
		if (parent_document_relationship == null) {
			this.parent_document_relationship = parent_document_relationship;
		} else if (parent_document_relationship.length() != 0) {
			this.parent_document_relationship = parent_document_relationship;
		}
	}

	/**
	 * get the practice setting code
	 * 
	 * @return the practice setting code
	 */
	public IHEClassification getPracticeSettingCode() {
		return this.practice_setting_code;
	}

	/**
	 * set the practice setting code
	 * 
	 * @param practice_setting_code the practice setting code
	 */
	public void setPracticeSettingCode(final IHEClassification practice_setting_code) {
		this.practice_setting_code = practice_setting_code;
	}

	/**
	 * get the service start time stamp
	 * 
	 * @return the service start time stamp
	 */
	public String getServiceStartTime() {
		return this.service_start_time;
	}

	/**
	 * get the service start time as a calendar object
	 * 
	 * @return the service start time as a calendar object
	 */
	public Calendar getServiceStartTimeCalendar() {
		return this.service_start_time_calendar;
	}

	/**
	 * set the service start time
	 * 
	 * @param calendar a time calendar
	 */
	public void setServiceStartTime(final Calendar calendar) {
		// Same rule as setCreationTime(Calendar): a null result from formatDate clears both the
		// string and the calendar.
		final String date_time = DateFormater.formatDate(calendar);
		if (date_time != null) {
			this.service_start_time = date_time;
			this.service_start_time_calendar = calendar;
		} else {
			this.service_start_time = null;
			this.service_start_time_calendar = null;
		}
	}

	/**
	 * set the service start time stamp
	 * 
	 * @param service_start_time the service start time stamp
	 */
	public void setServiceStartTime(final String service_start_time) {
		if ((service_start_time == null) || (service_start_time.length() == 0)) {
			this.service_start_time = null;
			this.service_start_time_calendar = null;
		} else {
			this.service_start_time = service_start_time;
			// Same rule as setCreationTime(String): the calendar is parsed from the string.
			this.service_start_time_calendar = DateFormater.parseDate(service_start_time);
		}
	}

	/**
	 * get the service stop time stamp
	 * 
	 * @return the service stop time stamp
	 */
	public String getServiceStopTime() {
		return this.service_stop_time;
	}

	/**
	 * get the service stop time as a calendar object
	 * 
	 * @return the service stop time as a calendar object
	 */
	public Calendar getServiceStopTimeCalendar() {
		return this.service_stop_time_calendar;
	}

	/**
	 * set the service stop time
	 * 
	 * @param calendar a time calendar
	 */
	public void setServiceStopTime(final Calendar calendar) {
		final String date_time = DateFormater.formatDate(calendar);
		if (date_time != null) {
			this.service_stop_time = date_time;
			this.service_stop_time_calendar = calendar;
		} else {
			this.service_stop_time = null;
			this.service_stop_time_calendar = null;
		}
	}

	/**
	 * set the service stop time stamp
	 * 
	 * @param service_stop_time the service stop time stamp
	 */
	public void setServiceStopTime(final String service_stop_time) {
		if ((service_stop_time == null) || (service_stop_time.length() == 0)) {
			this.service_stop_time = null;
			this.service_stop_time_calendar = null;
		} else {
			this.service_stop_time = service_stop_time;
			// Same rule as setCreationTime(String): the calendar is parsed from the string.
			this.service_stop_time_calendar = DateFormater.parseDate(service_stop_time);
		}
	}

	/**
	 * get the patient id of the source system
	 * 
	 * @return the patient id of the source system
	 */
	public String getSourceRecordTargetID() {
		return this.source_record_target_id;
	}

	/**
	 * set the patient id of the source system
	 * 
	 * @param source_record_target_id the patient id of the source system
	 */
	public void setSourceRecordTargetID(final String source_record_target_id) {
		this.source_record_target_id = source_record_target_id;
	}

	/**
	 * get the patient info (from the source system)
	 * 
	 * @return the patient info (from the source system)
	 */
	public List<String> getSourceRecordTargetInfo() {
		return this.source_record_target_info;
	}

	/**
	 * set the patient info (from the source system)
	 * 
	 * @param source_record_target_info the patient info (from the source system)
	 */
	public void setSourceRecordTargetInfo(final List<String> source_record_target_info) {
		this.source_record_target_info = source_record_target_info;
	}

	/**
	 * 
	 * @return the list of referenced Ids
	 */
	public List<String> getReferenceIdList() {
		return this.referenceIdList;
	}

	/**
	 * 
	 * @param referenceIdList the list of referenced Ids to set
	 */
	public void setReferenceIdList(final List<String> referenceIdList) {
		this.referenceIdList = referenceIdList;
	}

	/**
	 * get the type code
	 * 
	 * @return the type code
	 */
	public IHEClassification getTypeCode() {
		return this.type_code;
	}

	/**
	 * set the type code
	 * 
	 * @param type_code the type code
	 */
	public void setTypeCode(final IHEClassification type_code) {
		this.type_code = type_code;
	}

	/*
	 * (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return this.toString("");
	}

	/**
	 * @see com.lanbelor.xds.metadata.Metadata#toString(java.lang.String)
	 */
	@Override
	public String toString(final String tab) {
		// The superclass lines follow the header, ahead of the document fields. Unset optional
		// fields are skipped. Format, class, type, practice setting and facility codes, language,
		// creation time and source patient ID are always printed, showing "null" when unset.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("\n" + tab + "--> Document Metadata <--");
		buffer.append(super.toString(tab));
		if (this.mime_type != null) {
			buffer.append("\n\t" + tab + "Mime Type:                " + this.mime_type.getMimeType());
		}
		buffer.append("\n\t" + tab + "FormatCode:               " + this.format_code);
		if (this.authorMetadata != null) {
			for (final AuthorMetadata author : this.authorMetadata) {
				buffer.append("\t" + tab + author.toString("\t" + tab));
			}
		}
		if (this.service_start_time != null) {
			buffer.append("\n\t" + tab + "Service Start:            " + this.service_start_time);
		}
		if (this.service_stop_time != null) {
			buffer.append("\n\t" + tab + "Service Stop:             " + this.service_stop_time);
		}
		buffer.append("\n\t" + tab + "Language Code:            " + this.language_code);
		buffer.append("\n\t" + tab + "Creation Time:            " + this.creation_time);
		if (this.legal_authenticator != null) {
			buffer.append("\n\t" + tab + "Authenticator:              " + this.legal_authenticator);
		}

		buffer.append("\n\t" + tab + "Source Patient ID:        " + this.source_record_target_id);

		if (this.source_record_target_info != null) {
			for (final String record_target_info : this.source_record_target_info) {
				buffer.append("\n\t" + tab + "Source Patient Info:      " + record_target_info);
			}
		}
		buffer.append("\n\t" + tab + "ClassCode:                " + this.class_code);
		buffer.append("\n\t" + tab + "TypeCode:                 " + this.type_code);
		buffer.append("\n\t" + tab + "PracticeCode:             " + this.practice_setting_code);
		if (this.event_code != null) {
			for (final IHEClassification event : this.event_code) {
				buffer.append("\n\t" + tab + "EventCode:                " + event);
			}
		}
		if (this.confidentiality_code != null) {
			for (final IHEClassification confidentiality : this.confidentiality_code) {
				buffer.append("\n\t" + tab + "ConfidentialityCode:      " + confidentiality);
			}
		}
		buffer.append("\n\t" + tab + "HealthcareFacilityCode:   " + this.healthcare_facility_code);

		if (this.parent_document_id != null) {
			buffer.append("\n\t" + tab + "Parent ID:                " + this.parent_document_id);
		}
		if (this.parent_document_relationship != null) {
			buffer.append("\n\t" + tab + "Parent Relationship:      " + this.parent_document_relationship);
		}

		if (this.referenceIdList != null) {
			for (final String referenceId : this.referenceIdList) {
				buffer.append("\n\t" + tab + "Referenced ID:      " + referenceId);
			}
		}

		// HashMap iteration order is unspecified, so custom slot lines may appear in any order.
		if (this.customSlotMap != null) {
			for (final Iterator<Map.Entry<String, String>> it = this.customSlotMap.entrySet().iterator(); it.hasNext();) {
				final Map.Entry<String, String> entry = it.next();
				buffer.append("\n\t" + tab + "CustomSlot:               " + entry.getKey() + ":" + entry.getValue());
			}
		}
		return buffer.toString();
	}

	/**
	 * add a custom slot
	 * 
	 * @param slot the slot name
	 * @param value the slot value
	 */
	public void addCustomSlot(final String slot, final String value) {
		// A null name or value is ignored without notice. An existing slot of the same name is
		// overwritten.
		if ((slot != null) && (value != null)) {
			this.customSlotMap.put(slot, value);
		}
	}

	/**
	 * Remove a custom slot
	 * 
	 * @param slot the slot to remove
	 */
	public void removeCustomSlot(final String slot) {
		if (slot != null) {
			this.customSlotMap.remove(slot);
		}
	}

	/**
	 * Get the value of custom slot
	 * 
	 * @param slot
	 * @return the value of the slot
	 */
	public String getCustomSlotValue(final String slot) {
		// Both a null slot and an unknown slot yield null, so the two cases can't be told apart
		// from the result.
		if (slot == null) {
			return null;
		}
		return this.customSlotMap.get(slot);
	}

	/**
	 * Return the custom slot map
	 * 
	 * @return a hash map of the custom slots
	 */
	public HashMap<String, String> getCustomSlotMap() {
		// Returns the held map itself; changes made through it alter this object's slots.
		return this.customSlotMap;
	}

	/**
	 * Set the custom slot map
	 * 
	 * @param customSlotMap the new custom slot map
	 */
	public void setCustomSlotMap(final HashMap<String, String> customSlotMap) {
		// Null is replaced by an empty map, so this setter never leaves customSlotMap null and the
		// add, remove and get methods keep working.
		if (customSlotMap == null) {
			this.customSlotMap = new HashMap<String, String>();
		} else {
			this.customSlotMap = customSlotMap;
		}
	}
}

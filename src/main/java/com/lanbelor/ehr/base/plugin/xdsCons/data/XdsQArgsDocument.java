/*
 * Gathers the filter criteria of a document-entry query: three string arrays (status, authors,
 * object type), seven coded-value lists, three pairs of date bounds (creation, service start,
 * service stop) and a flag that selects object references. Callers set any subset. Each setter
 * stores the given reference as is and each getter returns that same reference, so values stay
 * null, or false for the flag, until set. toStringDetail lists every criterion.
 * XdsQArgsDocumentReturnAll and XdsQArgsMPQ extend this class and reuse these fields and this
 * rendering.
 */
package com.lanbelor.ehr.base.plugin.xdsCons.data;

import com.melvitro.cldtoehr.xds.IHEClassificationClientDto;

import java.util.ArrayList;
import java.util.Date;

public class XdsQArgsDocument extends XdsQArgs
{
	private static final long serialVersionUID = 8027696607084984643L;

	/**
	 * Document status values to match; null means the criterion was never supplied.
	 */
	private String[] _documentStatus = null;
	/**
	 * Each coded filter is a list of classification entries held by reference, so codes the caller
	 * adds to the list after setting it also become part of this query.
	 */
	private ArrayList<IHEClassificationClientDto> _typeCodes = null;
	private ArrayList<IHEClassificationClientDto> _formatCodes = null;
	private ArrayList<IHEClassificationClientDto> _confidentialityCodes = null;
	private ArrayList<IHEClassificationClientDto> _classCodes = null;
	private ArrayList<IHEClassificationClientDto> _practiceSettingCodes = null;
	private ArrayList<IHEClassificationClientDto> _healthcareFacilityTypeCodes = null;
	private ArrayList<IHEClassificationClientDto> _eventCodes = null;
	private String[] _authorPersons = null;
	/**
	 * Each From/To pair bounds one date. Either end may stay null, and the two ends are stored
	 * independently of each other.
	 */
	private Date _creationDateFrom = null;
	private Date _creationDateTo = null;
	private Date _serviceStartDateFrom = null;
	private Date _serviceStartDateTo = null;
	private Date _serviceStopDateFrom = null;
	private Date _serviceStopDateTo = null;
	private String[] _documentObjectType = null;
	
	// Indicates that queries "object_ref" within the StoredQuery
	// when the value is "true"; default is "document_entry"
	private boolean isObjectRef = false;

	//---------------------------------------------------------------
	
	public ArrayList<IHEClassificationClientDto> getClassCodes()
	{
		return _classCodes;
	}
	public void setClassCodes(ArrayList<IHEClassificationClientDto> classCodes)
	{
		_classCodes = classCodes;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getTypeCodes()
	{
		return _typeCodes;
	}
	public void setTypeCodes(ArrayList<IHEClassificationClientDto> typeCodes)
	{
		_typeCodes = typeCodes;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getPracticeSettingCodes()
	{
		return _practiceSettingCodes;
	}
	public void setPracticeSettingCodes(ArrayList<IHEClassificationClientDto> practiceSettingCodes)
	{
		_practiceSettingCodes = practiceSettingCodes;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getHealthcareFacilityTypeCodes()
	{
		return _healthcareFacilityTypeCodes;
	}
	public void setHealthcareFacilityTypeCodes(ArrayList<IHEClassificationClientDto> healthcareFacilityTypeCodes)
	{
		_healthcareFacilityTypeCodes = healthcareFacilityTypeCodes;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getEventCodes()
	{
		return _eventCodes;
	}
	public void setEventCodes(ArrayList<IHEClassificationClientDto> eventCodes)
	{
		_eventCodes = eventCodes;
	}

	//-----

	public String[] getAuthorPersons()
	{
		return _authorPersons;
	}
	public void setAuthorPersons(String[] authorPersons)
	{
		_authorPersons = authorPersons;
	}

	//-----

	public Date getCreationDateFrom()
	{
		return _creationDateFrom;
	}
	public void setCreationDateFrom(Date creationDateFrom)
	{
		_creationDateFrom = creationDateFrom;
	}

	//-----

	public Date getCreationDateTo()
	{
		return _creationDateTo;
	}
	public void setCreationDateTo(Date creationDateTo)
	{
		_creationDateTo = creationDateTo;
	}

	//-----

	public Date getServiceStartDateFrom()
	{
		return _serviceStartDateFrom;
	}
	public void setServiceStartDateFrom(Date serviceStartDateFrom)
	{
		_serviceStartDateFrom = serviceStartDateFrom;
	}

	//-----

	public Date getServiceStartDateTo()
	{
		return _serviceStartDateTo;
	}
	public void setServiceStartDateTo(Date serviceStartDateTo)
	{
		_serviceStartDateTo = serviceStartDateTo;
	}

	//-----

	public Date getServiceStopDateFrom()
	{
		return _serviceStopDateFrom;
	}
	public void setServiceStopDateFrom(Date serviceStopDateFrom)
	{
		_serviceStopDateFrom = serviceStopDateFrom;
	}

	//-----

	public Date getServiceStopDateTo()
	{
		return _serviceStopDateTo;
	}
	public void setServiceStopDateTo(Date serviceStopDateTo)
	{
		_serviceStopDateTo = serviceStopDateTo;
	}

	//-----

	public String[] getDocumentStatus()
	{
		return _documentStatus;
	}
	public void setDocumentStatus(String[] documentStatus)
	{
		_documentStatus = documentStatus;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getFormatCodes()
	{
		return _formatCodes;
	}
	public void setFormatCodes(ArrayList<IHEClassificationClientDto> formatCodes)
	{
		_formatCodes = formatCodes;
	}

	//-----

	public ArrayList<IHEClassificationClientDto> getConfidentialityCodes()
	{
		return _confidentialityCodes;
	}
	public void setConfidentialityCodes(
			ArrayList<IHEClassificationClientDto> confidentialityCodes)
	{
		_confidentialityCodes = confidentialityCodes;
	}

	//-----

	public void setDocumentObjectType(String[] objectType)
	{
		_documentObjectType = objectType;
	}
	public String[] getDocumentObjectType()
	{
		return _documentObjectType;
	}
	
	//-----

	public void setIsObjectRef(boolean isObjectRef)
	{
		this.isObjectRef = isObjectRef;
	}
	public boolean isObjectRef()
	{
		return isObjectRef;
	}

	//---------------------------------------------------------------
	
	public String toStringDetail()
	{
		// The output starts with a header naming this class, then one line per field. The header
		// is a literal, so a subclass that inherits or calls this method still prints " ***
		// XdsQArgsDocument ***" at this point.
		StringBuffer sb = new StringBuffer();
		sb.append(" *** XdsQArgsDocument ***\n");
		
		sb.append(" documentStatus= " + strgArrayToStrg(_documentStatus) + "\n");
		sb.append(" typeCodes= " + iheALToStrg(_typeCodes) + "\n");
		sb.append(" formatCodes= " + iheALToStrg(_formatCodes) + "\n");
		sb.append(" confidentialityCodes= " + iheALToStrg(_confidentialityCodes) + "\n");
		sb.append(" classCodes= " + iheALToStrg(_classCodes) + "\n");
		sb.append(" practiceSettingCodes= " + iheALToStrg(_practiceSettingCodes) + "\n");
		sb.append(" healthcareFacilityTypeCodes= " + iheALToStrg(_healthcareFacilityTypeCodes) + "\n");
		sb.append(" eventCodes= " + iheALToStrg(_eventCodes) + "\n");
		sb.append(" authorPersons= " + strgArrayToStrg(_authorPersons) + "\n");
		// Dates are concatenated, so each prints in Date.toString form in the JVM default time
		// zone, or as "null" when unset.
		sb.append(" creationDateFrom= " + _creationDateFrom + "\n");
		sb.append(" creationDateTo= " + _creationDateTo + "\n");
		sb.append(" serviceStartDateFrom= " + _serviceStartDateFrom + "\n");
		sb.append(" serviceStartDateTo= " + _serviceStartDateTo + "\n");
		sb.append(" serviceStopDateFrom= " + _serviceStopDateFrom + "\n");
		sb.append(" serviceStopDateTo= " + _serviceStopDateTo + "\n");
		sb.append(" documentObjectType= " + strgArrayToStrg(_documentObjectType) + "\n");
		// The flag is read through the getter, so a subclass that overrides isObjectRef changes
		// what this line prints.
		sb.append(" objectRef= " + isObjectRef() + "\n");
		
		return sb.toString();
	}

}

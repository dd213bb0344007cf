/*
 * Holds one policy group as a mutable value. Code, display name and coding scheme are fixed at
 * construction, while the BPPC document, the update flag and the preset and template lists change
 * afterwards. SortingUtilities orders and finds groups by the code. ConfigUtilities turns code,
 * display and coding scheme into an XDS classification.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.melvitro.cldtoehr.xds.DocumentClientDto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A group of policies (e.g. of a healthcare facility type or country) by its code: its presets,
 * its templates and the BPPC document that holds the patient's consent for it.
 */
public class PolicyGroup implements Serializable
{
	/**
	 * The sort and lookup key in SortingUtilities, where a null code counts as the empty string
	 * and sorts first.
	 */
	private String _code;
	private String _display;
	private String _codingScheme;
	private DocumentClientDto _document;
	/**
	 * True until a caller turns it off with setEnableUpdate.
	 */
	private boolean _enableUpdate = true;
	/**
	 * Both lists start empty and have no setters, so they are filled through their getters.
	 */
	private ArrayList<PolicyPreset> _policyPresetList = new ArrayList<PolicyPreset>();
	private ArrayList<PolicyTemplate> _policyTemplateList = new ArrayList<PolicyTemplate>();

	public PolicyGroup(String code, String display, String codingScheme, DocumentClientDto document)
	{
		_code = code;
		_display = display;
		_codingScheme = codingScheme;
		_document = document;
	}

	public String getCode()
	{
		return _code;
	}

	public String getDisplay()
	{
		return _display;
	}

	public String getCodingScheme()
	{
		return _codingScheme;
	}

	public DocumentClientDto getDocument()
	{
		return _document;
	}

	public void setDocument(DocumentClientDto document)
	{
		_document = document;
	}

	public boolean isEnableUpdate()
	{
		return _enableUpdate;
	}

	public void setEnableUpdate(boolean enableUpdate)
	{
		_enableUpdate = enableUpdate;
	}

	public ArrayList<PolicyPreset> getPolicyPresetList()
	{
		return _policyPresetList;
	}

	public ArrayList<PolicyTemplate> getPolicyTemplateList()
	{
		return _policyTemplateList;
	}
}

/*
 * Carries the facts of one access question from the caller to the plugin as plain mutable fields,
 * all null until set. The shown plugin reads only the confidentiality codes, and only for tree
 * visibility and retrieve. toString() supplies the text written into the transaction log.
 */
package com.lanbelor.authorization.plugin.request;

import com.melvitro.cldtouser.SpiritUserClientDto;

import java.util.List;

/**
 * What an access decision is asked about: the user and the document's organizations, practice
 * setting, type and confidentiality codes.
 */
public class SpiritEhrAuthorizationRequest
{
	private SpiritUserClientDto	_user;
	private List<String>		_organizations;
	private String				_practiceSetting;
	private String				_documentType;
	/**
	 * Null or empty means there is no code to deny, so the configured right decides alone.
	 */
	private List<String>		_confidentialityCode;

	public SpiritUserClientDto getUser() {return _user;}
	public void setUser(SpiritUserClientDto user) {_user = user;}
	public List<String> getOrganizations() {return _organizations;}
	public void setOrganizations(List<String> organizations) {_organizations = organizations;}
	public String getPracticeSetting() {return _practiceSetting;}
	public void setPracticeSetting(String practiceSetting) {_practiceSetting = practiceSetting;}
	public String getDocumentType() {return _documentType;}
	public void setDocumentType(String documentType) {_documentType = documentType;}
	public List<String> getConfidentialityCode() {return _confidentialityCode;}
	public void setConfidentialityCode(List<String> confidentialityCode) {_confidentialityCode = confidentialityCode;}

	@Override
	public String toString()
	{
		// The user is left out of this text, so log lines carry only the document's attributes.
		return "SpiritEhrAuthorizationRequest organizations=" + _organizations + " practiceSetting=" + _practiceSetting + " documentType="
				+ _documentType + " confidentiality=" + _confidentialityCode;
	}
}

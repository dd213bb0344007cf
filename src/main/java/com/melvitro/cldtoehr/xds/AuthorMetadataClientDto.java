/*
 * Holds one author's person string and four string lists that start empty, so callers can fill
 * them through the getters. The institution and role lists can be replaced by setters, while the
 * specialty and telecommunication lists can only be filled in place.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;

import java.util.ArrayList;
import java.util.List;

/**
 * The author of an XDS document: person, institutions, roles, specialties and telecom.
 */
public class AuthorMetadataClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	private String strPerson;
	private List<String> objInstitution = new ArrayList<String>();
	private List<String> objRole = new ArrayList<String>();
	private List<String> objSpecialty = new ArrayList<String>();
	private List<String> objTelecommunication = new ArrayList<String>();

	public String getPerson() { return strPerson; }
	public void setPerson(String strPerson) { this.strPerson = strPerson; }
	public List<String> getInstitution() { return objInstitution; }
	/**
	 * Stores the list as given, so passing null makes getInstitution return null afterwards.
	 */
	public void setInstitution(List<String> objInstitution) { this.objInstitution = objInstitution; }
	public List<String> getRole() { return objRole; }
	public void setRole(List<String> objRole) { this.objRole = objRole; }
	public List<String> getSpecialty() { return objSpecialty; }
	public List<String> getTelecommunication() { return objTelecommunication; }

	@Override
	public String toString()
	{
		// Specialty and telecommunication are left out of the printed form.
		return "Author person=" + strPerson + ", institution=" + objInstitution + ", role=" + objRole;
	}
}

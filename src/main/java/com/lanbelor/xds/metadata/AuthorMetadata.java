/*
 * Holds the author details of a document entry and converts them to and from org.json objects and
 * an indented text dump. Fields are filled either through the list-taking constructor and the
 * setters, or from a JSON object whose keys are the same ones toJSONObject writes. Any field may
 * stay null: the JSON constructor leaves it null when its key is missing, and toString(String)
 * prints nothing for it.
 */
package com.lanbelor.xds.metadata;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONString;

public class AuthorMetadata implements JSONString {
	/**
	 * Each list field stays null until a setter or a JSON array fills it, and null means the
	 * detail is absent.
	 */
	private List<String> authorInstitution = null;
	private String authorPerson = null;
	private List<String> authorRole = null;
	private List<String> authorSpecialty = null;
	private List<String> authorTelecommunication = null;
	
	/**
	 * Leaves authorRole and authorSpecialty null, so callers must set them through their setters.
	 * The lists are stored as passed and not copied, so later changes the caller makes to them
	 * show up here.
	 */
	public AuthorMetadata(final List<String> authorInstitution, final String authorPerson, 
						  final List<String> authorTelecommunication) {
		super();
		this.setAuthorInstitution(authorInstitution);
		this.setAuthorPerson(authorPerson);
		this.setAuthorTelecommunication(authorTelecommunication);
	}
	
	/**
	 * Each array key is optional. When a key is missing or not an array, optJSONArray yields null
	 * and the field stays null, while an empty array gives an empty list.
	 */
	public AuthorMetadata(final JSONObject jsonObject) throws JSONException {
		
		final JSONArray authorInstitutionArray = jsonObject.optJSONArray("authorInstitution");
		if (authorInstitutionArray != null) {
			this.authorInstitution = new ArrayList<String>();
			for (int i = 0; i < authorInstitutionArray.length(); i++) {
				this.authorInstitution.add(authorInstitutionArray.getString(i));
			}
		}

		final JSONArray authorRoleArray = jsonObject.optJSONArray("authorRole");
		if (authorRoleArray != null) {
			this.authorRole = new ArrayList<String>();
			for (int i = 0; i < authorRoleArray.length(); i++) {
				this.authorRole.add(authorRoleArray.getString(i));
			}
		}
		
		final JSONArray authorSpecialtyArray = jsonObject.optJSONArray("authorSpecialty");
		if (authorSpecialtyArray != null) {
			this.authorSpecialty = new ArrayList<String>();
			for (int i = 0; i < authorSpecialtyArray.length(); i++) {
				this.authorSpecialty.add(authorSpecialtyArray.getString(i));
			}
		}
		
		final JSONArray authorTelecommunicationArray = jsonObject.optJSONArray("authorTelecommunication");
		if (authorTelecommunicationArray != null) {
			this.authorTelecommunication = new ArrayList<String>();
			for (int i = 0; i < authorTelecommunicationArray.length(); i++) {
				this.authorTelecommunication.add(authorTelecommunicationArray.getString(i));
			}
		}
		
		// opt returns null for a missing key, but a value that is not a string, such as a number,
		// makes this cast throw ClassCastException.
		this.setAuthorPerson((String) jsonObject.opt("authorPerson"));

	}

	public List<String> getAuthorInstitution() {
		return this.authorInstitution;
	}

	public void setAuthorInstitution(final List<String> authorInstitution) {
		this.authorInstitution = authorInstitution;
	}

	public String getAuthorPerson() {
		return this.authorPerson;
	}

	public void setAuthorPerson(final String authorPerson) {
		this.authorPerson = authorPerson;
	}

	public List<String> getAuthorRole() {
		return this.authorRole;
	}

	public void setAuthorRole(final List<String> authorRole) {
		this.authorRole = authorRole;
	}

	/**
	 * The getter and setter say Speciality while the field and JSON key say Specialty, and
	 * toJSONObject maps the getter back to the key authorSpecialty.
	 */
	public List<String> getAuthorSpeciality() {
		return this.authorSpecialty;
	}

	public void setAuthorSpeciality(final List<String> authorSpecialty) {
		this.authorSpecialty = authorSpecialty;
	}

	public List<String> getAuthorTelecommunication() {
		return this.authorTelecommunication;
	}

	public void setAuthorTelecommunication(final List<String> authorTelecommunication) {
		this.authorTelecommunication = authorTelecommunication;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
    public String toString() {
		return this.toString("");
	}

	/**
	 * @param tab
	 *            the tab sign to add
	 * @return A String representation of this data type
	 */
	public String toString(final String tab) {
		// With tab set to a tab character, the header line is indented once and each entry line
		// twice, with one line per list element. For example, an author with two roles prints two
		// Author Role lines, and a null field prints nothing.
		final StringBuffer buffer = new StringBuffer();
		buffer.append("\n" + tab + "--> Author Metadata <--");
		if (this.authorInstitution != null) {
			for (final String institution : this.authorInstitution) {
				buffer.append("\n\t" + tab + "Author Institution:       " + institution);
			}
		}
		if (this.authorPerson != null) {
			buffer.append("\n\t" + tab + "Author:                   " + this.authorPerson);
		}
		if (this.authorRole != null) {
			for (final String role : this.authorRole) {
				buffer.append("\n\t" + tab + "Author Role:              " + role);
			}
		}
		if (this.authorSpecialty != null) {
			for (final String specialty : this.authorSpecialty) {
				buffer.append("\n\t" + tab + "Author Speciality:        " + specialty);
			}
		}
		if (this.authorTelecommunication != null) {
			for (final String telecommunication : this.authorTelecommunication) {
				buffer.append("\n\t" + tab + "Author Telecommunication: " + telecommunication);
			}
		}
		return buffer.toString();
	}
	
	/* (non-Javadoc)
	 * @see org.json.JSONString#toJSONString()
	 */
	@Override
	public String toJSONString() throws JSONException {
		// Builds a new JSONObject on each call, so the text reflects the fields as they are at
		// that moment.
		return this.toJSONObject().toString();
	}

	public JSONObject toJSONObject() throws JSONException {

		final JSONObject obj = new JSONObject();

		// These keys match the ones the JSONObject constructor reads, so the field names stay
		// consistent in both directions.
		obj.put("authorInstitution", this.getAuthorInstitution());
		obj.put("authorPerson", this.getAuthorPerson());
		obj.put("authorRole", this.getAuthorRole());
		obj.put("authorSpecialty", this.getAuthorSpeciality());
		obj.put("authorTelecommunication", this.getAuthorTelecommunication());

		return obj;
	}
}

/*
 * Serializable holder of one permission: the person's author metadata and the end date. Both are
 * null until set and are stored as the references given.
 */
package com.lanbelor.ehr.base.plugin.pap.data;

import com.melvitro.cldtoehr.xds.AuthorMetadataClientDto;

import java.io.Serializable;
import java.util.Date;

/**
 * A permission of an ELGA/EFA health record: the permitted person (person, institution, role) and
 * until when.
 */
public class EFAPermission implements Serializable
{
	private static final long serialVersionUID = 1L;

	private AuthorMetadataClientDto person;
	private Date validityTo;

	public AuthorMetadataClientDto getPerson() { return person; }
	public void setPerson(AuthorMetadataClientDto person) { this.person = person; }
	public Date getValidityTo() { return validityTo; }
	public void setValidityTo(Date validityTo) { this.validityTo = validityTo; }

	@Override
	public String toString()
	{
		// The text includes the person's own toString, and "null" for any field not set.
		return "EFAPermission [person=" + person + ", validityTo=" + validityTo + "]";
	}
}

/*
 * Holds one identifier as a root, an extension and an assigning authority name, plus a generated
 * integer key, with JPA mappings on the getters. The lower-case extension column is never kept in
 * a field: its getter recomputes it from the extension, and its setter discards its argument.
 * Equality, hashing and the string form use only root and extension.
 */
package com.lanbelor.fq.review.persistence;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;
import org.apache.commons.lang.builder.ToStringBuilder;

public class Identifier implements Serializable {
	
	private static final long serialVersionUID = -1537852172552059297L;
	
	protected String root;
	
	protected String extension;
	
	protected String assigningAuthorityName;
	
	protected Integer pk;
	
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO, generator="IDENTIFIER_SEQUENCE") 
	@Column (name="IDENTIFIER_PK")
	public Integer getPk() {
		return pk;
	}
	
	public void setPk (Integer pk) {
		this.pk = pk;
	}
	
	@Column (name="IDENTIFIER_ROOT", length=64)
	public String getRoot() {
		return root;
	}
	
	public void setRoot(String value) {
		this.root = value;
	}
	
	@Column (name="IDENTIFIER_EXT", length=128)
	public String getExtension() {
		return extension;
	}
	
	public void setExtension (String value) {
		this.extension = value;
		if (value!=null) {
			this.setExtensionLower(value.toLowerCase());
		}
	}
	
	@Column (name="IDENTIFIER_EXTLOW", length=128)
	public String getExtensionLower() {
		// Computed on every read, so it always follows the current extension: "ABC-12" yields
		// "abc-12", and a null extension yields null.
		if (extension!=null)
			return extension.toLowerCase();
		else
			return null;
	}
	
	/**
	 * The lower-case extension is always derived from the extension, so the value is ignored.
	 */
	public void setExtensionLower (String value) {
	}
	
	@Column (name="IDENTIFIER_AUTH_NAME", length=64)
	public String getAssigningAuthorityName() {
		return assigningAuthorityName;
	}
	
	public void setAssigningAuthorityName(String value) {
		this.assigningAuthorityName = value;
	}


	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(final Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof Identifier)) {
			return false;
		}
		final Identifier rhs = (Identifier) obj;

		// Identifiers with the same root and extension are equal even when pk or assigning
		// authority name differ; hashCode uses the same two fields so the two methods stay
		// consistent.
		return new EqualsBuilder().append(this.getRoot(), rhs.getRoot())
				.append(this.getExtension(), rhs.getExtension()).isEquals();
	}
	
	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	@Override
	public int hashCode() {
		return new HashCodeBuilder().append(this.getRoot()).append(
				this.getExtension()).toHashCode();
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return new ToStringBuilder(this).append("root",this.getRoot()).append("extension", this.getExtension()).toString();
	}

}

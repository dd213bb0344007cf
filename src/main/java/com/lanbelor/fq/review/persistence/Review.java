/*
 * JPA entity for a review row. It holds a generated key, the STL ids, three PID segment texts, the
 * user, notes, three timestamps, a state byte and a list of Code entities. Mapping sits on the
 * getters, so the provider works through the accessor pairs, and JPQL refers to these property
 * names rather than the column names.
 */
package com.lanbelor.fq.review.persistence;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

/**
 * A patient-identity change to review (table REVIEW). The JPQL queries of ReviewPersistence name
 * its properties; its codes are stored, read and removed with it.
 */
@Entity
@Table(name="REVIEW")
public class Review implements Serializable {
	
	private static final long serialVersionUID = 1L;
	
	protected Integer pk;
	
	protected String useCaseID;
	
	protected String stlContextID;
	
	protected String stlMessageID;
	
	protected String organization;
	
	protected String oldPIDSegment;
	
	protected String newPIDSegment;
	
	protected String oldDonorPIDSegment;
	
	protected String user;
	
	protected String notes;
	
	protected Date eventDate;
	
	protected Date creationDate;
	
	protected Date lastUpdateTime;
	
	protected Byte state;
	
	protected List<Code> codes;
	
	@Id
	@GeneratedValue(strategy=GenerationType.AUTO)
	@Column (name="REVIEW_PK")
	public Integer getPk() {
		return pk;
	}
	
	public void setPk(Integer pk) {
		this.pk = pk;
	}
	
	/**
	 * useCaseID, both STL ids, organization, newPIDSegment and eventDate are NOT NULL columns, so
	 * storing a review with any of them null is rejected.
	 */
	@Column (name="USE_CASE_ID", length=64, nullable=false)
	public String getUseCaseID() {
		return useCaseID;
	}
	
	public void setUseCaseID(String useCaseID) {
		this.useCaseID = useCaseID;
	}
	
	@Column (name="STL_CONTEXT_ID", length=128, nullable=false)
	public String getStlContextID() {
		return stlContextID;
	}
	
	public void setStlContextID(String stlContextID) {
		this.stlContextID = stlContextID;
	}
	
	@Column (name="STL_MESSAGE_ID", length=128, nullable=false)
	public String getStlMessageID() {
		return stlMessageID;
	}
	
	public void setStlMessageID(String stlMessageID) {
		this.stlMessageID = stlMessageID;
	}
	
	@Column (name="ORGANIZATION", length=128, nullable=false)
	public String getOrganization() {
		return organization;
	}
	
	public void setOrganization(String organization) {
		this.organization = organization;
	}
	
	/**
	 * Segment columns hold up to 2000 characters; the old and donor segments may be null.
	 */
	@Column (name="OLD_PID", length=2000)
	public String getOldPIDSegment() {
		return oldPIDSegment;
	}
	
	public void setOldPIDSegment(String oldPIDSegment) {
		this.oldPIDSegment = oldPIDSegment;
	}
	
	@Column (name="NEW_PID", length=2000, nullable=false)
	public String getNewPIDSegment() {
		return newPIDSegment;
	}
	
	public void setNewPIDSegment(String newPIDSegment) {
		this.newPIDSegment = newPIDSegment;
	}
	
	@Column (name="OLD_DONOR_PID", length=2000)
	public String getOldDonorPIDSegment() {
		return oldDonorPIDSegment;
	}
	
	public void setOldDonorPIDSegment(String oldDonorPIDSegment) {
		this.oldDonorPIDSegment = oldDonorPIDSegment;
	}
	
	/**
	 * The user property maps to the column REVIEW_USER, so SQL written against the table must use
	 * that name.
	 */
	@Column (name="REVIEW_USER", length=128)
	public String getUser() {
		return user;
	}
	
	public void setUser(String user) {
		this.user = user;
	}
	
	@Column (name="NOTES", length=2000)
	public String getNotes() {
		return notes;
	}
	
	public void setNotes(String notes) {
		this.notes = notes;
	}
	
	/**
	 * TIMESTAMP keeps both date and time of day. Creation and update times may be null; the event
	 * date may not.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column (name="EVENT_DATE", nullable=false)
	public Date getEventDate() {
		return eventDate;
	}
	
	public void setEventDate(Date eventDate) {
		this.eventDate = eventDate;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column (name="CREATION_DATE")
	public Date getCreationDate() {
		return creationDate;
	}
	
	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column (name="LAST_UPDATE_TIME")
	public Date getLastUpdateTime() {
		return lastUpdateTime;
	}
	
	public void setLastUpdateTime(Date lastUpdateTime) {
		this.lastUpdateTime = lastUpdateTime;
	}
	
	/**
	 * A nullable Byte, so a row may have no state.
	 */
	@Column (name="STATE")
	public Byte getState() {
		return state;
	}
	
	public void setState(Byte state) {
		this.state = state;
	}
	
	/**
	 * With a join column and no mappedBy, REVIEW_PK becomes a foreign key in REVIEW_CODE that this
	 * side maintains, and Code has no field for it. ALL cascades persist, merge and remove to the
	 * codes, and orphanRemoval deletes a code row once it is dropped from this list.
	 */
	@OneToMany(cascade=CascadeType.ALL, orphanRemoval=true)
	@JoinColumn(name="REVIEW_PK")
	public List<Code> getCodes() {
		return codes;
	}
	
	public void setCodes(List<Code> codes) {
		// Because access goes through properties, the provider calls this setter with its own list
		// when it loads a review.
		this.codes = codes;
	}

}

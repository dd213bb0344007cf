/*
 * Serializable bean that implements the Review view, with every property a plain field behind a
 * getter and setter pair. JAXB binds it through those pairs, and the getters of creationDate,
 * eventDate and lastUpdateTime carry the adapter. Setters store what they are given, so a list
 * passed to setCodes stays shared with the caller.
 */
package com.lanbelor.fq.review.client;

import com.lanbelor.fq.review.interfaces.Review;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import javax.xml.bind.annotation.adapters.XmlJavaTypeAdapter;

import org.apache.commons.lang.builder.EqualsBuilder;
import org.apache.commons.lang.builder.HashCodeBuilder;

/**
 * A review as it travels to and from the review service and the remote bean. Dates travel as
 * DateAdapter text.
 */
public class ReviewHolder implements Review, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Wrapper types let every value, the state included, be absent as null rather than zero.
     */
    private Integer          id;
    /**
     * Holds CodeHolder rather than the Code interface, so each element has a concrete class that
     * JAXB can build.
     */
    private List<CodeHolder> codes;
    private Date             creationDate;
    private Date             eventDate;
    private String           useCaseID;
    private String           stlContextID;
    private String           stlMessageID;
    private String           organization;
    private String           oldPIDSegment;
    private String           newPIDSegment;
    private String           oldDonorPIDSegment;
    private String           user;
    private Date             lastUpdateTime;
    /**
     * Being a Byte, the state ranges from -128 to 127, and null means it is unset.
     */
    private Byte             state;
    private String           notes;

    public Integer getId() {
	return id;
    }

    public void setId(Integer id) {
	this.id = id;
    }

    public List<CodeHolder> getCodes() {
	return codes;
    }

    public void setCodes(List<CodeHolder> codes) {
	this.codes = codes;
    }

    /**
     * The adapter sits on the getter because JAXB binds the property through its accessor pair;
     * the setter needs no annotation.
     */
    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date getCreationDate() {
	return creationDate;
    }

    public void setCreationDate(Date creationDate) {
	this.creationDate = creationDate;
    }

    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date getEventDate() {
	return eventDate;
    }

    public void setEventDate(Date eventDate) {
	this.eventDate = eventDate;
    }

    public String getUseCaseID() {
	return useCaseID;
    }

    public void setUseCaseID(String useCaseID) {
	this.useCaseID = useCaseID;
    }

    public String getStlContextID() {
	return stlContextID;
    }

    public void setStlContextID(String stlContextID) {
	this.stlContextID = stlContextID;
    }

    public String getStlMessageID() {
	return stlMessageID;
    }

    public void setStlMessageID(String stlMessageID) {
	this.stlMessageID = stlMessageID;
    }

    public String getOrganization() {
	return organization;
    }

    public void setOrganization(String organization) {
	this.organization = organization;
    }

    public String getOldPIDSegment() {
	return oldPIDSegment;
    }

    public void setOldPIDSegment(String oldPIDSegment) {
	this.oldPIDSegment = oldPIDSegment;
    }

    public String getNewPIDSegment() {
	return newPIDSegment;
    }

    public void setNewPIDSegment(String newPIDSegment) {
	this.newPIDSegment = newPIDSegment;
    }

    public String getOldDonorPIDSegment() {
	return oldDonorPIDSegment;
    }

    public void setOldDonorPIDSegment(String oldDonorPIDSegment) {
	this.oldDonorPIDSegment = oldDonorPIDSegment;
    }

    public String getUser() {
	return user;
    }

    public void setUser(String user) {
	this.user = user;
    }

    @XmlJavaTypeAdapter(DateAdapter.class)
    public Date getLastUpdateTime() {
	return lastUpdateTime;
    }

    public void setLastUpdateTime(Date lastUpdateTime) {
	this.lastUpdateTime = lastUpdateTime;
    }

    public Byte getState() {
	return state;
    }

    public void setState(Byte state) {
	this.state = state;
    }

    public String getNotes() {
	return notes;
    }

    public void setNotes(String notes) {
	this.notes = notes;
    }

    /**
     * Every field counts, the codes in their order.
     */
    @Override
    public boolean equals(Object obj) {
	// Returns false for null and for other Review implementations.
	if(!(obj instanceof ReviewHolder))
	    return false;

	ReviewHolder rhs = (ReviewHolder)obj;

	// codes are compared by List.equals, element by element with CodeHolder.equals, so the same
	// codes in another order are not equal. Dates compare to the millisecond.
	return new EqualsBuilder().append(id, rhs.id).append(codes, rhs.codes).append(creationDate, rhs.creationDate)
	    .append(eventDate, rhs.eventDate).append(useCaseID, rhs.useCaseID).append(stlContextID, rhs.stlContextID)
	    .append(stlMessageID, rhs.stlMessageID).append(organization, rhs.organization).append(oldPIDSegment, rhs.oldPIDSegment)
	    .append(newPIDSegment, rhs.newPIDSegment).append(oldDonorPIDSegment, rhs.oldDonorPIDSegment).append(user, rhs.user)
	    .append(lastUpdateTime, rhs.lastUpdateTime).append(state, rhs.state).append(notes, rhs.notes).isEquals();
    }

    @Override
    public int hashCode() {
	// Uses three of the fields that equals compares, so objects equal in every field also agree
	// here and the contract holds. Changing id or either STL id after putting the holder in a hash
	// set leaves it filed under its old hash.
	return new HashCodeBuilder().append(id).append(stlContextID).append(stlMessageID).toHashCode();
    }
}

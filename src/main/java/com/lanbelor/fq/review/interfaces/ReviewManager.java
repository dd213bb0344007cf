/*
 * A remote EJB contract for storing, updating, finding and deleting reviews. Each operation has
 * three forms: one with only a log message, one that runs in the caller's UserTransaction and
 * EntityManagerFactory, and one that uses the caller's EntityManager. Default methods build a
 * ReviewHolder from separate arguments and pass it to the abstract overload that takes a Review
 * and a log message. getAttribute checks required values before anything is forwarded.
 */
package com.lanbelor.fq.review.interfaces;

import com.lanbelor.fq.review.client.CodeHolder;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import javax.ejb.Remote;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.transaction.UserTransaction;

@Remote
public interface ReviewManager {

    /**
     * The global JNDI name under which clients look up this bean.
     */
    public static final String EJB_NAME = "java:global/fq/review";

    /**
     * The required values are checked in this order: eventDate, useCaseID, stlContextID,
     * stlMessageID, organization, newPIDSegment. The first null one throws
     * IllegalArgumentException and nothing is stored. oldPIDSegment, oldDonorPIDSegment and codes
     * may be null.
     */
    default Integer storeReview(ArchiveLogMessage log, Date eventDate, String useCaseID, String stlContextID, String stlMessageID, String organization, String oldPIDSegment, String newPIDSegment, String oldDonorPIDSegment, List<Code> codes)
	throws Exception
    {
	ReviewHolder review = new ReviewHolder();

	review.setEventDate         ( getAttribute(eventDate, "eventDate") );
	review.setUseCaseID         ( getAttribute(useCaseID, "useCaseId") );
	review.setStlContextID      ( getAttribute(stlContextID, "stlContextID") );
	review.setStlMessageID      ( getAttribute(stlMessageID, "stlMessageID") );
	review.setOrganization      ( getAttribute(organization, "organization") );
	review.setOldPIDSegment	    ( oldPIDSegment );
	review.setNewPIDSegment     ( getAttribute(newPIDSegment, "newPIDSegment") );
	review.setOldDonorPIDSegment( oldDonorPIDSegment );
	// Each Code, of whatever implementation, is copied into a CodeHolder. A null list stays null
	// and an empty list becomes an empty list.
	review.setCodes             ( codes != null ? codes.stream().map(x -> new CodeHolder(x.getCode(), x.getCodeSystem(), x.getText()) ).collect(Collectors.toList()) : null );

	return storeReview(log, review);
    }

    public Integer storeReview(ArchiveLogMessage log, Review review)
	throws Exception;

    /**
     * The same, in the caller's transaction and factory, or with the caller's EntityManager and
     * its resource-local transaction. So for each operation below.
     */
    public Integer storeReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, Review review)
	throws Exception;

    public Integer storeReview(ArchiveLogMessage log, EntityManager manager, Review review)
	throws Exception;

    /**
     * Only the id, user, state and notes are set, and every other field of the holder stays null.
     */
    default Integer updateReview(ArchiveLogMessage log, Integer pk, String user, Byte state, String notes)
	throws Exception
    {
	ReviewHolder review = new ReviewHolder();

	review.setId   ( pk );
	review.setUser ( user );
	review.setState( state );
	review.setNotes( notes );

	return updateReview(log, review);
    }

    public Integer updateReview(ArchiveLogMessage log, Review review)
	throws Exception;

    public Integer updateReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, Review review)
	throws Exception;

    public Integer updateReview(ArchiveLogMessage log, EntityManager manager, Review review)
	throws Exception;

    /**
     * Unlike the two overloads below it, this one takes stlMessageID before stlContextID, so
     * callers must match the argument order to the overload they call.
     */
    public List<Review> findReview(ArchiveLogMessage log, String stlMessageID, String stlContextID, String useCaseID,
				   String user, String patientID, String organization,
				   List<Byte> possibleStates, Date startCreationDate, Date endCreationDate)
	throws Exception;

    public List<Review> findReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, String stlContextID,
				   String stlMessageID, String useCaseID, String user, String patientID, String organization,
				   List<Byte> possibleStates, Date startCreationDate, Date endCreationDate)
	throws Exception;

    public List<Review> findReview(ArchiveLogMessage log, EntityManager manager, String stlContextID, String stlMessageID,
				   String useCaseID, String user, String patientID, String organization,
				   List<Byte> possibleStates, Date startCreationDate, Date endCreationDate)
	throws Exception;

    /**
     * The key is passed as a String here, while the update and delete defaults take an Integer.
     */
    public Review findReview(ArchiveLogMessage log, String pk)
	throws Exception;

    public Review findReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, String pk)
	throws Exception;

    public Review findReview(ArchiveLogMessage log, EntityManager manager, String pk)
	throws Exception;

    /**
     * Only the id is set, and the result is whatever the Review overload returns.
     */
    default boolean deleteReview(ArchiveLogMessage log, Integer pk)
	throws Exception
    {
	ReviewHolder review = new ReviewHolder();

	review.setId(pk);

	return deleteReview(log, review);
    }

    public boolean deleteReview(ArchiveLogMessage log, Review review)
	throws Exception;

    public boolean deleteReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, Review review)
	throws Exception;

    public boolean deleteReview(ArchiveLogMessage log, EntityManager manager, Review review)
	throws Exception;

    /**
     * Returns obj unchanged so it can be used inline. The message names the field, e.g.
     * "organization can NOT be NULL!". Private: an EJB container maps every public interface
     * method to the bean class, which has no such static method.
     */
    private static <T> T getAttribute(T obj, String name) {
        if (obj == null) {
            throw new IllegalArgumentException(name + " can NOT be NULL!");
        }

        return obj;
    }
}

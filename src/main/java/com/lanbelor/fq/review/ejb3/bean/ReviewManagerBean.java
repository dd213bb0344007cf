/*
 * Stores, updates, finds and deletes review records through JPA, converting between the external
 * Review interface and the persistence entity. Each public operation comes in three forms: one
 * using the injected factory and transaction, one taking a caller's UserTransaction and factory,
 * and one taking a caller's EntityManager whose own resource-local transaction is used. Every form
 * wraps its transaction in a CustomTransaction and hands it to a worker that begins it, joins the
 * manager, attaches the log to the SQL interceptor, does the work and commits. Failures inside
 * that transaction are logged and rolled back, and the worker returns null, an empty list or false
 * instead of throwing.
 */
package com.lanbelor.fq.review.ejb3.bean;

import static com.lanbelor.fq.review.utils.CommandUtils.currentTime;

import com.lanbelor.fq.review.client.CodeHolder;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.fq.review.interfaces.Review;
import com.lanbelor.fq.review.interfaces.ReviewManager;
import com.lanbelor.fq.review.persistence.Code;
import com.lanbelor.fq.review.persistence.command.ReviewPersistence;
import com.lanbelor.fq.review.persistence.command.SQLInteceptor;
import com.melvitro.archive.log.ArchiveLogMessage;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.annotation.Resource;
import javax.ejb.EJB;
import javax.ejb.Stateless;
import javax.ejb.TransactionManagement;
import javax.ejb.TransactionManagementType;
import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.EntityTransaction;
import javax.persistence.PersistenceUnit;
import javax.transaction.Status;
import javax.transaction.UserTransaction;

import org.hibernate.Session;
import org.hibernate.internal.SessionImpl;

/**
 * Bean-managed transactions mean the container starts none for these methods, so every path here
 * begins and ends its own through CustomTransaction.
 */
@Stateless()
@EJB(name="java:global/fq/review", beanInterface=ReviewManager.class)
@TransactionManagement(TransactionManagementType.BEAN)
public class ReviewManagerBean implements ReviewManager {

	/**
	 * The overloads without an EntityManager parameter create one manager per call from this
	 * factory and close it when the call ends.
	 */
	@PersistenceUnit(unitName="SpiritFQReview")
	private EntityManagerFactory factory;

	/**
	 * Captured by the anonymous CustomTransaction classes in the shortest overloads; the overloads
	 * that take a UserTransaction parameter shadow this field with the caller's one.
	 */
	@Resource
	private UserTransaction utx;

	@Override
	public Integer storeReview(ArchiveLogMessage log, Review r) throws Exception {
		// Delegates using the injected transaction and factory, so both paths share the same code.
		return storeReview(utx, factory, log, r);
	}

	@Override
	public Integer storeReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, Review r) throws Exception {
		// Application-managed manager made for this call only; the finally block closes it even
		// when the worker fails.
		EntityManager manager = factory.createEntityManager();

		try{
			return storeReview(log, manager, new CustomTransaction() {

				@Override
				public void rollback() throws Exception {
					utx.rollback();
				}

				@Override
				public boolean isActive() throws Exception {
					// A transaction marked rollback-only also counts as active, so the worker's
					// catch block still calls rollback on it.
					return utx.getStatus() == Status.STATUS_ACTIVE || utx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
				}

				@Override
				public void commit() throws Exception {
					utx.commit();
				}

				@Override
				public void begin() throws Exception {
					utx.begin();
				}
			}, r);

		}finally{
			manager.close();
		}
	}

	@Override
	public Integer storeReview(ArchiveLogMessage log, EntityManager manager, Review r) throws Exception {
		// The manager belongs to the caller and is not closed here; its resource-local transaction
		// replaces the JTA one.
		final EntityTransaction tx = manager.getTransaction();
		
		return storeReview(log, manager, new CustomTransaction() {

			@Override
			public void rollback() throws Exception {
				tx.rollback();
			}

			@Override
			public boolean isActive() throws Exception {
				return tx.isActive();
			}

			@Override
			public void commit() throws Exception {
				tx.commit();
			}

			@Override
			public void begin() throws Exception {
				tx.begin();
			}
		}, r);
	}

	/**
	 * Shared worker for all store overloads; returns the stored key, or null when anything inside
	 * the transaction fails.
	 */
	private Integer storeReview(ArchiveLogMessage log, EntityManager manager, CustomTransaction tx, Review r) throws Exception{
		long millis = System.currentTimeMillis();
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.storeReview: storing new Review.");
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.storeReview: Validating the Review Attributes.");

		Integer ret = null;
		// Conversion runs outside the try, so a missing required attribute throws
		// IllegalArgumentException straight to the caller before any transaction is begun.
		com.lanbelor.fq.review.persistence.Review review = toEntityReview(r);
		// Clears any key copied from the input so the caller's id is never carried into the stored
		// entity; the key read after commit is the one present once storage has run.
		review.setPk(null);
		// Overwrites the creation date copied from the input, so the stored value is always the
		// time of this call.
		review.setCreationDate(new Date());
		review.setLastUpdateTime(new Date());
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.storeReview: Review Attributes are valid.");
		
		try{
			tx.begin();

			// Must follow begin: it enlists the manager, which was created before the transaction
			// started, in that transaction.
			manager.joinTransaction();
			// Hands this call's log to the session interceptor before any SQL runs.
			setLogger(manager, log);
			new ReviewPersistence(log, manager).storeReview(review);
			// Flushing before commit makes write errors surface inside the try, where they are
			// logged and rolled back.
			manager.flush();
			tx.commit();
			// Read only after a successful commit, so a failed insert leaves ret null.
			ret = review.getPk();
		}catch(Throwable e){

			// Throwable is caught, so any error is reported only through the null return; an
			// exception thrown by rollback itself still propagates.
			log.addError(currentTime() + ":[OK]ReviewManagerBean.storeReview: An error Happened when inserting the Review.", e);
			if(tx.isActive()){
				log.addInfo(currentTime() + ":[OK]ReviewManagerBean.storeReview: Rolling back the Transaction.");
				tx.rollback();
			}
		}

		// The elapsed time covers conversion, the transaction and any rollback.
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.storeReview: storing new Review took " + (System.currentTimeMillis() - millis) + " ms.");
		return ret;
	}

	@Override
	public Integer updateReview(ArchiveLogMessage log, Review r)
			throws Exception {
		return updateReview(utx, factory, log, r);
	}

	@Override
	public Integer updateReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, Review r)
			throws Exception {

		// Created per call and closed in the finally block, as in the store path.
		EntityManager manager = factory.createEntityManager();

		try{
			return updateReview(log, manager, new CustomTransaction() {
				
				@Override
				public void rollback() throws Exception {
					utx.rollback();
				}
				
				@Override
				public boolean isActive() throws Exception {
					return utx.getStatus() == Status.STATUS_ACTIVE || utx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
				}
				
				@Override
				public void commit() throws Exception {
					utx.commit();
				}
				
				@Override
				public void begin() throws Exception {
					utx.begin();
				}
			}, r);
		}finally{
			manager.close();
		}
	}

	@Override
	public Integer updateReview(ArchiveLogMessage log, EntityManager manager, Review r) throws Exception {
		final EntityTransaction tx = manager.getTransaction();
		return updateReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				tx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return tx.isActive();
			}
			
			@Override
			public void commit() throws Exception {
				tx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				tx.begin();
			}
		}, r);
	}

	/**
	 * Shared worker for all update overloads; returns the key of the updated review, or null when
	 * none is found or the update fails.
	 */
	private Integer updateReview(ArchiveLogMessage log, EntityManager manager, CustomTransaction tx, Review r) throws Exception{
		Integer ret = null;

		long millis = System.currentTimeMillis();

		// Both checks run before any transaction, so invalid input throws to the caller rather
		// than being logged.
		if(r.getId() == null)
			throw new IllegalArgumentException("PK can not be NULL!");

		// For example, a request with only notes set passes, while one with user, state and notes
		// all null is rejected.
		if(r.getUser() == null && r.getState() == null && r.getNotes() == null)
			throw new IllegalArgumentException("At least user, state or notes should not be NULL!");

		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.updateReview: searching Review with PK, " + r.getId());

		try{
			tx.begin();

			manager.joinTransaction();
			setLogger(manager, log);
			com.lanbelor.fq.review.persistence.Review review = new ReviewPersistence(log, manager).findReview(r.getId());

			// An unknown id is not an error: the empty transaction is committed and null returned,
			// and this early return skips the timing log at the end.
			if(review == null){
				log.addInfo(currentTime() + ":[OK]ReviewManagerBean.updateReview: No Review Found, Do nothing!");
				tx.commit();
				return null;
			}

			log.addInfo(currentTime() + ":[OK]ReviewManagerBean.updateReview: A Review Found, Updating the Review.");
			// Only non-null fields overwrite; a request with notes set and user and state null
			// changes just the notes and the update time.
			if(r.getUser() != null)
				review.setUser(r.getUser());
			if(r.getNotes() != null)
				review.setNotes(r.getNotes());
			if(r.getState() != null)
				review.setState(r.getState());
			review.setLastUpdateTime(new Date());

			manager.merge(review);
			log.addInfo(currentTime() + ":[OK]ReviewManagerBean.updateReview: Flushing the Changes!");
			manager.flush();
			tx.commit();
			// Set only after commit, so a failed update returns null.
			ret = review.getPk();
		}catch(Throwable e){
			log.addError(currentTime() + ":[OK]ReviewManagerBean.updateReview: An error Happened when updating the Review.", e);
			if(tx.isActive()){
				log.addInfo(currentTime() + ":[OK]ReviewManagerBean.updateReview: Rolling back the Transaction.");
				tx.rollback();
			}
		}

		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.updateReview: updating the Review took " + (System.currentTimeMillis() - millis) + " ms.");

		return ret;
	}

	/**
	 * This overload takes the message ID before the context ID, unlike the other list overloads;
	 * the call below passes them in the worker's context-then-message order.
	 */
	@Override
	public List<Review> findReview(ArchiveLogMessage log,
			String stlMessageID, String stlContextID, String useCaseID,
			String user, String patientId, String organization,
			List<Byte> possibleStates, Date startCreationDate, Date endCreationDate)
			throws Exception {
		// Uses the injected factory and the utx field, not caller-supplied ones.
		EntityManager manager = factory.createEntityManager();

		try{
			return findReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				utx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return utx.getStatus() == Status.STATUS_ACTIVE || utx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
			}
			
			@Override
			public void commit() throws Exception {
				utx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				utx.begin();
			}
		}, stlContextID, stlMessageID, useCaseID, user, patientId, organization, possibleStates, startCreationDate, endCreationDate);
		}finally{
			manager.close();
		}
	}

	@Override
	public List<Review> findReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log,
			String stlContextID, String stlMessageID, String useCaseID,
			String user, String patientId, String organization,
			List<Byte> possibleStates, Date startCreationDate, Date endCreationDate) throws Exception {
		// Uses the caller's factory and UserTransaction, which shadow the fields of the same
		// names.
		EntityManager manager = factory.createEntityManager();

		try{
			return findReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				utx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return utx.getStatus() == Status.STATUS_ACTIVE || utx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
			}
			
			@Override
			public void commit() throws Exception {
				utx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				utx.begin();
			}
		}, stlContextID, stlMessageID, useCaseID, user, patientId, organization, possibleStates, startCreationDate, endCreationDate);
		}finally{
			manager.close();
		}
	}

	@Override
	public List<Review> findReview(ArchiveLogMessage log,
			EntityManager manager, String stlContextID, String stlMessageID,
			String useCaseID, String user, String patientId, String organization,
			List<Byte> possibleStates, Date startCreationDate, Date endCreationDate) throws Exception {
		final EntityTransaction tx = manager.getTransaction();
		return findReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				tx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return tx.isActive();
			}
			
			@Override
			public void commit() throws Exception {
				tx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				tx.begin();
			}
		}, stlContextID, stlMessageID, useCaseID, user, patientId, organization, possibleStates, startCreationDate, endCreationDate);
	}

	/**
	 * Shared worker for the list searches; all filter arguments go unchanged to the persistence
	 * query.
	 */
	private List<Review> findReview(ArchiveLogMessage log,
			EntityManager manager, CustomTransaction tx, String stlContextID, String stlMessageID,
			String useCaseID, String user, String patientId, String organization,
			List<Byte> possibleStates, Date startCreationDate, Date endCreationDate) throws Exception {
		long millis = System.currentTimeMillis();
		// Starts empty, so a failed search returns an empty list rather than null.
		List<Review> ret = new ArrayList<Review>();

		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.findReview: finding the Review with the following arguments: "
				+ "stlContextID:" + stlContextID + ", "
				+ "stlMessageID:" + stlMessageID);


		try{
			tx.begin();
			manager.joinTransaction();
			setLogger(manager, log);
			// Entities sharing a key appear once, keeping the first; keys 4, 4, 9 give two
			// reviews. They are converted to holders inside the transaction, while the manager is
			// still open.
			ret = new ReviewPersistence(log, manager).findReview(
					stlContextID,
					stlMessageID,
					useCaseID,
					user,
					patientId,
					organization,
					possibleStates,
					startCreationDate,
					endCreationDate).stream()
					.filter(distinctByKey(com.lanbelor.fq.review.persistence.Review::getPk))
					.map(ReviewManagerBean::toExternalReview)
					.collect(Collectors.toList());

			// Flushes even though this path only reads, keeping the same sequence as the writing
			// workers.
			manager.flush();
			tx.commit();

		}catch(Throwable e){
			log.addError(currentTime() + ":[OK]ReviewManagerBean.findReview: An error Happened when searching for the Review.", e);
			if(tx.isActive()){
				// Unlike the store and update paths, the rollback notice is logged as an error
				// together with the exception.
				log.addError(currentTime() + ":[OK]ReviewManagerBean.findReview: Rolling back the Transaction.", e);
				tx.rollback();
			}
		}
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.findReview: find Review took " + (System.currentTimeMillis() - millis) + " ms.");

		return ret;
	}

	@Override
	public Review findReview(ArchiveLogMessage log, String id) throws Exception {
		EntityManager manager = factory.createEntityManager();

		try{
			return findReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				utx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return utx.getStatus() == Status.STATUS_ACTIVE || utx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
			}
			
			@Override
			public void commit() throws Exception {
				utx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				utx.begin();
			}
		}, id);
		}finally{
			manager.close();
		}
	}

	@Override
	public Review findReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, String id)
			throws Exception {
		EntityManager manager = factory.createEntityManager();

		try{
			return findReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				utx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return utx.getStatus() == Status.STATUS_ACTIVE || utx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
			}
			
			@Override
			public void commit() throws Exception {
				utx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				utx.begin();
			}
		}, id);
		}finally{
			manager.close();
		}
	}

	@Override
	public Review findReview(ArchiveLogMessage log, EntityManager manager, String id) throws Exception {
		final EntityTransaction tx = manager.getTransaction();
		return findReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				tx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return tx.isActive();
			}
			
			@Override
			public void commit() throws Exception {
				tx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				tx.begin();
			}
		}, id);
		
	}

	/**
	 * Public worker for lookup by id; unlike the other workers it does not flush. A non-numeric id
	 * makes Integer.parseInt throw inside the try, so it is logged and null is returned.
	 */
	public Review findReview(ArchiveLogMessage log, EntityManager manager, CustomTransaction tx, String id)
			throws Exception {
		long millis = System.currentTimeMillis();
		ReviewHolder holder = null;
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.findReview: finding the Review with the following id: " + id);

		try{
			tx.begin();
			manager.joinTransaction();
			setLogger(manager, log);
			// A null entity converts to a null holder, so a key with no row also yields null.
			holder = toExternalReview(new ReviewPersistence(log, manager).findReview(Integer.parseInt(id)));
			tx.commit();
		}catch(Throwable e){
			log.addError(currentTime() + ":[OK]ReviewManagerBean.findReview: An error Happened when searching for the Review.", e);
			if(tx.isActive()){
				log.addError(currentTime() + ":[OK]ReviewManagerBean.findReview: Rolling back the Transaction.", e);
				tx.rollback();
			}
		}
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.findReview: find Review took " + (System.currentTimeMillis() - millis) + " ms.");

		return holder;
	}

	@Override
	public boolean deleteReview(ArchiveLogMessage log, Review r) throws Exception {
		
		EntityManager manager = factory.createEntityManager();

		try{
			return deleteReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				utx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return utx.getStatus() == Status.STATUS_ACTIVE || utx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
			}
			
			@Override
			public void commit() throws Exception {
				utx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				utx.begin();
			}
		}, r);
		}finally{
			manager.close();
		}
	}

	@Override
	public boolean deleteReview(UserTransaction utx, EntityManagerFactory factory, ArchiveLogMessage log, Review r) throws Exception {
		EntityManager manager = factory.createEntityManager();

		try{
			return deleteReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				utx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return utx.getStatus() == Status.STATUS_ACTIVE || utx.getStatus() == Status.STATUS_MARKED_ROLLBACK;
			}
			
			@Override
			public void commit() throws Exception {
				utx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				utx.begin();
			}
		}, r);
		}finally{
			manager.close();
		}
	}

	@Override
	public boolean deleteReview(ArchiveLogMessage log, EntityManager manager, Review r) throws Exception {
		final EntityTransaction tx = manager.getTransaction();
		return deleteReview(log, manager, new CustomTransaction() {
			
			@Override
			public void rollback() throws Exception {
				tx.rollback();
			}
			
			@Override
			public boolean isActive() throws Exception {
				return tx.isActive();
			}
			
			@Override
			public void commit() throws Exception {
				tx.commit();
			}
			
			@Override
			public void begin() throws Exception {
				tx.begin();
			}
		}, r);
	}
	
	/**
	 * Shared worker for the delete overloads; returns true only for a delete that was committed.
	 */
	private boolean deleteReview(ArchiveLogMessage log, EntityManager manager, CustomTransaction tx, Review r) throws Exception{
		long millis = System.currentTimeMillis();
		boolean ret = false;
		// r.getId() is read before the try, so a null review fails before any transaction is
		// begun.
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.deleteReview: deleting the Review with the following PK:" + r.getId());

		try{
			tx.begin();
			manager.joinTransaction();
			setLogger(manager, log);
			// Looks the entity up first; an absent key leaves ret false, but the transaction is
			// still flushed and committed.
			com.lanbelor.fq.review.persistence.Review review = new ReviewPersistence(log, manager).findReview(r.getId());

			if(review != null){
				// A second persistence helper is built on the same manager and log for the
				// removal.
				new ReviewPersistence(log, manager).removeReview(review);
				ret = true;
			}

			manager.flush();
			tx.commit();

		}catch(Throwable e){
			// Reset because ret may already be true when a later flush or commit fails.
			ret = false;
			
			log.addError(currentTime() + ":[OK]ReviewManagerBean.deleteReview: An error Happened when deleting the Review.", e);
			if(tx.isActive()){
				log.addError(currentTime() + ":[OK]ReviewManagerBean.deleteReview: Rolling back the Transaction.", e);
				tx.rollback();
			}
		}
		
		log.addInfo(currentTime() + ":[OK]ReviewManagerBean.deleteReview: deleting Review took " + (System.currentTimeMillis() - millis) + " ms.");
		return ret;
	}

	/**
	 * Copies every entity field, including the key, into a new ReviewHolder; a null entity gives
	 * null. The holder's codes stay unset when the entity's list is null and become a copied list
	 * otherwise, with an empty list giving an empty list.
	 */
	private static ReviewHolder toExternalReview(com.lanbelor.fq.review.persistence.Review review){
		ReviewHolder ret = null;

		if(review != null){
			ret = new ReviewHolder();
			ret.setUseCaseID(review.getUseCaseID());
			ret.setStlMessageID(review.getStlMessageID());
			ret.setStlContextID(review.getStlContextID());
			ret.setId(review.getPk());
			ret.setOrganization(review.getOrganization());
			ret.setOldPIDSegment(review.getOldPIDSegment());
			ret.setNewPIDSegment(review.getNewPIDSegment());
			ret.setOldDonorPIDSegment(review.getOldDonorPIDSegment());
			ret.setEventDate(review.getEventDate());
			ret.setCreationDate(review.getCreationDate());
			ret.setLastUpdateTime(review.getLastUpdateTime());
			ret.setState(review.getState());
			ret.setNotes(review.getNotes());
			ret.setUser(review.getUser());

			if(review.getCodes() != null){
				ret.setCodes(new ArrayList<CodeHolder>());

				for(Code c : review.getCodes()){
					CodeHolder code = new CodeHolder();
					code.setCode(c.getCode());
					code.setCodeSystem(c.getCodeSystem());
					code.setText(c.getText());
					ret.getCodes().add(code);
				}
			}
		}

		return ret;
	}

	/**
	 * Requires useCaseID, stlContextID, stlMessageID, organization, newPIDSegment, eventDate and
	 * the code value of each code, and throws IllegalArgumentException naming the first one found
	 * null. Other fields are copied as given, and the key is never copied.
	 */
	private static com.lanbelor.fq.review.persistence.Review toEntityReview(Review review){
		com.lanbelor.fq.review.persistence.Review ret = null;

		if(review != null){
			ret = new com.lanbelor.fq.review.persistence.Review();
			ret.setUseCaseID(validateInput(review.getUseCaseID(), "useCaseId"));
			ret.setStlContextID(validateInput(review.getStlContextID(), "stlContextID"));
			ret.setStlMessageID(validateInput(review.getStlMessageID(), "stlMessageID"));
			ret.setOrganization(validateInput(review.getOrganization(), "organization"));
			ret.setNewPIDSegment(validateInput(review.getNewPIDSegment(), "newPIDSegment"));
			ret.setEventDate(validateInput(review.getEventDate(), "eventDate"));
			ret.setOldPIDSegment(review.getOldPIDSegment());
			ret.setOldDonorPIDSegment(review.getOldDonorPIDSegment());
			ret.setCreationDate(review.getCreationDate());
			ret.setState(review.getState());
			ret.setNotes(review.getNotes());
			ret.setUser(review.getUser());

			if(review.getCodes() != null){
				ret.setCodes(new ArrayList<Code>());

				for(com.lanbelor.fq.review.interfaces.Code c : review.getCodes()){
					Code code = new Code();
					code.setCode(validateInput(c.getCode(), "code"));
					code.setCodeSystem(c.getCodeSystem());
					code.setText(c.getText());
					ret.getCodes().add(code);
				}
			}

		}

		return ret;
	}

	/**
	 * Does nothing when either argument is null or the unwrapped Hibernate session is not a
	 * SessionImpl; otherwise casts the session's interceptor to SQLInteceptor and gives it this
	 * call's log. Each worker calls it after joining the transaction and before using the manager.
	 */
	private void setLogger(EntityManager manager, ArchiveLogMessage logMessage){
		if(manager != null && logMessage != null){
			Session session = manager.unwrap(Session.class);
			if(session instanceof SessionImpl)
				((SQLInteceptor)((SessionImpl)session).getInterceptor()).setLogMessage(logMessage);
		}
	}
	
	/**
	 * The returned predicate keeps an element only when its key has not been seen before, using
	 * the HashSet's add result. The set lives inside that predicate, so each predicate should
	 * serve a single stream; keys 3, 3, 5 pass as true, false, true.
	 */
	public static <T> Predicate<T> distinctByKey(Function<? super T, ?> keyExtractor)
	{
	    Set<Object> seen = new HashSet<>();
	    return t -> seen.add(keyExtractor.apply(t));
	}
	
	/**
	 * Returns its argument unchanged so it can wrap a getter inline; the name is used only in the
	 * exception message.
	 */
	private static <T> T validateInput(T obj, String name){
		if(obj == null)
			throw new IllegalArgumentException(name + " can NOT be NULL!");
		
		return obj;
	}
	
	/**
	 * Lets one worker drive either a JTA UserTransaction or a resource-local EntityTransaction
	 * through the same begin, commit, rollback and isActive calls.
	 */
	interface CustomTransaction{
		void begin() throws Exception;
		void commit() throws Exception;
		void rollback() throws Exception;
		boolean isActive() throws Exception;
	}
}

/*
 * Runs ReviewManagerBean directly, each test using its own EntityManager from a class-wide factory
 * on an in-memory H2 database; ReviewConsumerTest uses openDatabase too. Every bean call gets the
 * same ArchiveLogMessage and the test's manager. The tests check that each call ends its
 * transaction, whether it stores, rejects input, finds nothing or hits a database error.
 */
package com.lanbelor.fq.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.fq.review.client.CodeHolder;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.fq.review.ejb3.bean.ReviewManagerBean;
import com.lanbelor.fq.review.interfaces.Review;
import com.lanbelor.fq.review.persistence.command.CreatePersistence;
import com.lanbelor.fq.review.persistence.command.DatabaseDialect;
import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import javax.persistence.EntityManager;
import javax.persistence.EntityManagerFactory;
import javax.persistence.Persistence;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The review bean as its container runs it: the persistence unit SpiritFQReview (Hibernate, H2 in
 * memory, tables from CreatePersistence's script) and the bean's EntityManager form.
 */
public class ReviewManagerBeanTest {

	/**
	 * Holds patient ID 0004030426 in one domain and 0004030427 in another, repeated in the same
	 * field; both test classes search by 0004030426.
	 */
	static final String PID = "PID|||0004030426^^^&1.3.6.1.4.1.21367.13.20.1000&ISO~0004030427^^^&1.2.40.0.10.1.6.1.0.1.0.2.1.7.1&ISO"
			+ "||Testperson^Anna^^^^^L||19260403|F";

	private static EntityManagerFactory factory;

	private final ReviewManagerBean bean = new ReviewManagerBean();

	private final ArchiveLogMessage log = new ArchiveLogMessage(new Action("FQ_REVIEW"), "test");

	private EntityManager manager;

	/** An H2 database with the tables of CreatePersistence's script, for the dialect read from it. */
	static EntityManagerFactory openDatabase(String name) throws Exception {
		// DB_CLOSE_DELAY=-1 keeps the in-memory database alive after this connection closes, so
		// the factory opened afterwards still sees the tables.
		String url = "jdbc:h2:mem:" + name + ";DB_CLOSE_DELAY=-1";
		try (Connection c = DriverManager.getConnection(url); Statement st = c.createStatement()) {
			// The script is split at a semicolon followed by a line break, and blank pieces are
			// skipped so that no empty statement is executed.
			for (String sql : new CreatePersistence().createTablesScript(DatabaseDialect.resolveDialect(c.getMetaData())).split(";\\R"))
				if (!sql.isBlank())
					st.execute(sql);
		}
		// Only the JDBC URL of the persistence unit is overridden, so each name gets its own
		// database and the two test classes do not see each other's rows.
		return Persistence.createEntityManagerFactory("SpiritFQReview", Collections.singletonMap("javax.persistence.jdbc.url", url));
	}

	/**
	 * Random context and message IDs keep each review distinct, so finds by them match only this
	 * review even though the database outlives single tests.
	 */
	static ReviewHolder newReview() {
		ReviewHolder r = new ReviewHolder();
		r.setEventDate(new Date());
		r.setUseCaseID("NZ-11");
		r.setStlContextID("uuid:" + UUID.randomUUID());
		r.setStlMessageID("ID:localhost_" + UUID.randomUUID().toString().replace("-", ""));
		r.setOrganization("1.3.6.1.4.1.21367.13.20.1000");
		r.setOldPIDSegment(PID);
		r.setNewPIDSegment(PID);
		r.setCodes(Arrays.asList(new CodeHolder("204", "1.2.3.4.1", "Unknown Domain")));
		return r;
	}

	@BeforeClass
	public static void open() throws Exception {
		factory = openDatabase("reviewBean");
	}

	@AfterClass
	public static void close() {
		factory.close();
	}

	@Before
	public void createManager() {
		manager = factory.createEntityManager();
	}

	@After
	public void closeManager() {
		manager.close();
	}

	/**
	 * Searches by context, message, the given use case, the fixed patient ID and the organization;
	 * the tests pass null as use case or states where that criterion should not narrow the search.
	 */
	private List<Review> find(ReviewHolder r, String useCaseID, List<Byte> states) throws Exception {
		return bean.findReview(log, manager, r.getStlContextID(), r.getStlMessageID(), useCaseID, null, "0004030426",
				r.getOrganization(), states, null, null);
	}

	@Test
	public void storesFindsUpdatesAndDeletesReviews() throws Exception {
		ReviewHolder r = newReview();

		// storeReview returns the generated primary key; the string form of that key is what
		// findReview by ID takes.
		Integer pk = bean.storeReview(log, manager, r);

		assertNotNull(pk);
		// The unit's interceptor copies Hibernate's SQL into the log.
		assertTrue(log.stl().toString().contains("REVIEW_CODE"));

		Review stored = bean.findReview(log, manager, pk.toString());
		assertEquals(r.getStlMessageID(), stored.getStlMessageID());
		assertEquals(PID, stored.getNewPIDSegment());
		assertEquals(r.getCodes(), stored.getCodes());
		assertNotNull(stored.getCreationDate());

		// The patient id stands in two PID columns: the review is listed once. "NZ*" is a LIKE.
		List<Review> found = find(r, "NZ*", null);
		assertEquals(1, found.size());
		assertEquals(pk, found.get(0).getId());

		ReviewHolder change = new ReviewHolder();
		change.setId(pk);
		change.setUser("reviewer");
		change.setState((byte)5);
		change.setNotes("merged");
		// updateReview returns the key of the review it changed; only user, state and notes are
		// set in the change.
		assertEquals(pk, bean.updateReview(log, manager, change));

		// State 5 is found when states 1 and 5 are asked for, but not when only 1 is; the old PID
		// segment stays as it was stored.
		Review updated = find(r, "NZ-11", Arrays.asList((byte)1, (byte)5)).get(0);
		assertEquals("reviewer", updated.getUser());
		assertEquals(Byte.valueOf((byte)5), updated.getState());
		assertEquals("merged", updated.getNotes());
		assertEquals(PID, updated.getOldPIDSegment());
		assertTrue(find(r, "NZ-11", Arrays.asList((byte)1)).isEmpty());

		assertTrue(bean.deleteReview(log, manager, updated));
		assertNull(bean.findReview(log, manager, pk.toString()));
		assertTrue(find(r, null, null).isEmpty());
	}

	@Test
	public void requiredFieldsAreCheckedBeforeAnyWrite() throws Exception {
		ReviewHolder noOrganization = newReview();
		noOrganization.setOrganization(null);
		ReviewHolder noCode = newReview();
		noCode.setCodes(Arrays.asList(new CodeHolder(null, "1.2.3.4.1", "Unknown Domain")));
		ReviewHolder noId = new ReviewHolder();
		noId.setUser("reviewer");
		ReviewHolder nothingToChange = new ReviewHolder();
		nothingToChange.setId(1);

		// Each rejection is an IllegalArgumentException with exactly this message, and the final
		// find shows that the rejected insert left no row.
		assertRejected("organization can NOT be NULL!", () -> bean.storeReview(log, manager, noOrganization));
		assertRejected("code can NOT be NULL!", () -> bean.storeReview(log, manager, noCode));
		assertRejected("PK can not be NULL!", () -> bean.updateReview(log, manager, noId));
		assertRejected("At least user, state or notes should not be NULL!", () -> bean.updateReview(log, manager, nothingToChange));
		assertTrue(find(noOrganization, null, null).isEmpty());
	}

	private interface Call {
		Object run() throws Exception;
	}

	private static void assertRejected(String message, Call call) throws Exception {
		try {
			call.run();
			fail(message);
		}
		catch (IllegalArgumentException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void unknownReviewsLeaveTheManagerUsable() throws Exception {
		ReviewHolder change = new ReviewHolder();
		change.setId(-1);
		change.setNotes("none");

		// An unknown ID gives null from update and false from delete, and a non-numeric ID gives
		// null from find, all on the same manager.
		assertNull(bean.updateReview(log, manager, change));
		// Its transaction has ended, so the next call on the same manager runs.
		assertNotNull(bean.storeReview(log, manager, newReview()));
		assertFalse(bean.deleteReview(log, manager, change));
		assertNull(bean.findReview(log, manager, "not a number"));
		assertFalse(manager.getTransaction().isActive());
	}

	@Test
	public void aDatabaseErrorIsRolledBackAndGivesNull() throws Exception {
		ReviewHolder r = newReview();
		// 2000 characters are appended to the segment, and the assertions expect the database to
		// refuse the insert, so storeReview gives null with no transaction left open.
		r.setNewPIDSegment(PID + new String(new char[2000]).replace('\0', 'x'));

		assertNull(bean.storeReview(log, manager, r));
		assertFalse(manager.getTransaction().isActive());

		// A separate manager confirms that nothing with the review's context ID was committed.
		EntityManager other = factory.createEntityManager();
		try {
			assertTrue(bean.findReview(log, other, r.getStlContextID(), null, null, null, null, null, null, null, null).isEmpty());
		}
		finally {
			other.close();
		}
	}
}

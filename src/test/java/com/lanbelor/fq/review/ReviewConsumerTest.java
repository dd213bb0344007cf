/*
 * Runs the Consumer REST client against a JDK HTTP server on a loopback port. The server serves a
 * ReviewResource backed by a ReviewManagerBean and an H2 database opened through
 * ReviewManagerBeanTest.openDatabase. Setup opens the database before the server that uses it, and
 * teardown stops the server before closing the factory. Refused requests are expected to reach the
 * caller as exceptions whose message joins the HTTP status and the service's text.
 */
package com.lanbelor.fq.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.lanbelor.fq.review.client.Consumer;
import com.lanbelor.fq.review.client.ReviewHolder;
import com.lanbelor.fq.review.ejb3.bean.ReviewManagerBean;
import com.lanbelor.fq.review.service.ReviewResource;
import com.sun.net.httpserver.HttpServer;

import java.net.URI;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.persistence.EntityManagerFactory;

import org.apache.commons.lang3.time.DateUtils;
import org.glassfish.jersey.jdkhttp.JdkHttpServerFactory;
import org.glassfish.jersey.server.ResourceConfig;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The REST client against the review resource stand-in on loopback, which runs the review bean on
 * H2, as 024's ConsumerTest does against the service.
 */
public class ReviewConsumerTest {

	private static EntityManagerFactory factory;

	private static HttpServer server;

	private static String endpoint;

	@BeforeClass
	public static void start() throws Exception {
		factory = ReviewManagerBeanTest.openDatabase("reviewRest");
		// Port 0 lets the system pick a free port, and the endpoint reads the bound port back from
		// the server's address.
		server = JdkHttpServerFactory.createHttpServer(URI.create("http://localhost:0/EldaZo/"),
				new ResourceConfig().register(new ReviewResource(new ReviewManagerBean(), factory)));
		endpoint = "http://localhost:" + server.getAddress().getPort() + "/EldaZo/FQReview";
	}

	@AfterClass
	public static void stop() {
		server.stop(0);
		factory.close();
	}

	/**
	 * Filters by the review's own message, context, use case and organization, plus patient
	 * 0004030426 from the PID segment, so only this test's review can match.
	 */
	private static List<ReviewHolder> find(ReviewHolder r, List<String> states, Date from, Date to) throws Exception {
		return Consumer.findReviews(endpoint, r.getStlMessageID(), r.getStlContextID(), r.getUseCaseID(), null, "0004030426",
				r.getOrganization(), states, from, to);
	}

	@Test
	public void insertsFindsUpdatesAndDeletesAReview() throws Exception {
		Date now = new Date();
		Date before = DateUtils.addMinutes(now, -5);
		Date after = DateUtils.addMinutes(now, 5);
		ReviewHolder r = ReviewManagerBeanTest.newReview();

		// The Location URI has to be the endpoint followed by the stored ID, which is compared
		// once the find has returned it.
		URI location = Consumer.insertReview(endpoint, r);

		ReviewHolder s = find(r, null, before, after).get(0);
		assertEquals(endpoint + "/" + s.getId(), location.toString());
		// The ID and both timestamps are set by the server, so they are copied before the equality
		// check compares every other field.
		r.setId(s.getId());
		r.setCreationDate(s.getCreationDate());
		r.setLastUpdateTime(s.getLastUpdateTime());
		assertEquals(r, s);
		// The creation-date window excludes it once it lies in the past.
		assertTrue(find(r, null, after, null).isEmpty());

		s.setUser("reviewer");
		s.setState((byte)5);
		s.setNotes("merged");
		Consumer.updateReview(endpoint, s.getId().toString(), s.getUser(), s.getState().toString(), s.getNotes());

		ReviewHolder u = find(r, Arrays.asList("1", "5"), before, after).get(0);
		// The update moves the server's last update time, so s's earlier value is written back
		// into u before the two are compared.
		u.setLastUpdateTime(s.getLastUpdateTime());
		assertEquals(s, u);

		Consumer.deleteReview(endpoint, r);
		assertTrue(find(r, null, before, after).isEmpty());
	}

	@Test
	public void refusedRequestsThrowWithTheServiceAnswer() throws Exception {
		ReviewHolder noOrganization = ReviewManagerBeanTest.newReview();
		noOrganization.setOrganization(null);
		ReviewHolder unknown = new ReviewHolder();
		unknown.setId(-1);

		// An insert without an organization gives 400, while an update or delete of ID -1 gives
		// 404; each message has to match exactly.
		assertRefused("HTTP 400 Error: organization can NOT be NULL!", () -> Consumer.insertReview(endpoint, noOrganization));
		assertRefused("HTTP 404 Error: no review -1", () -> Consumer.updateReview(endpoint, "-1", "reviewer", "5", null));
		assertRefused("HTTP 404 Error: no review -1", () -> Consumer.deleteReview(endpoint, unknown));
	}

	private interface Call {
		void run() throws Exception;
	}

	private static void assertRefused(String message, Call call) {
		try {
			call.run();
			fail(message);
		}
		catch (Exception e) {
			assertEquals(message, e.getMessage());
		}
	}
}

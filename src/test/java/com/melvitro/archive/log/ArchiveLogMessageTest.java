/*
 * Catches what ArchiveLogMessage writes to log4j by hanging a collecting appender on its class
 * logger, and checks its queueing: messages are gathered with the add methods, filtered by the
 * class-wide level, written on log() and not written twice. It also covers SQL passed in from
 * SQLInteceptor and the timer tree that Transaction writes when the outer transaction stops.
 */
package com.melvitro.archive.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanbelor.fq.review.persistence.command.SQLInteceptor;
import com.melvitro.archive.log.transaction.Transaction;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.log.base.Action;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class ArchiveLogMessageTest {

	private final List<LoggingEvent> events = new ArrayList<LoggingEvent>();

	/**
	 * Keeps every event in memory; no layout is needed because only the level and rendered message
	 * are read.
	 */
	private final AppenderSkeleton appender = new AppenderSkeleton() {
		protected void append(LoggingEvent e) {
			events.add(e);
		}

		public void close() {
		}

		public boolean requiresLayout() {
			return false;
		}
	};

	private final Logger logger = Logger.getLogger(ArchiveLogMessage.class);

	@Before
	public void setUp() {
		// The log4j logger lets everything through, so only the level of ArchiveLogMessage decides
		// what is dropped.
		logger.setLevel(Level.TRACE);
		logger.addAppender(appender);
		// The level is class-wide and the second test raises it to FINEST, so each test starts
		// again from INFO.
		ArchiveLogMessage.setLevel(java.util.logging.Level.INFO);
	}

	@After
	public void tearDown() {
		// Removing the appender keeps later tests from collecting into this list.
		logger.removeAppender(appender);
	}

	/**
	 * One line per event, level then message.
	 */
	private String written() {
		StringBuilder sb = new StringBuilder();
		for (LoggingEvent e : events)
			sb.append(e.getLevel()).append(' ').append(e.getRenderedMessage()).append('\n');
		return sb.toString();
	}

	@Test
	public void sqlOfTheReviewInterceptorReachesTheLog() {
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("storeReview"), "review 7", "SpiritFQReview");
		SQLInteceptor interceptor = new SQLInteceptor(log);
		String sql = "select r.pk from reviews r where r.state=?";

		// The interceptor returns the SQL unchanged and adds it formatted, one clause per line, at
		// TRACE even though the message level is INFO.
		assertEquals(sql, interceptor.onPrepareStatement(sql));
		log.addInfo("stored");
		log.log();

		String out = written();
		assertTrue(out, out.contains("INFO [storeReview] review 7 (SpiritFQReview): stored"));
		assertTrue(out, out.contains("TRACE SQL Statement: \n    select\n        r.pk \n    from\n        reviews r"));
		// The output also carries the id of the log's stl().
		assertTrue(out, out.contains("STL " + log.stl().getID().value()));

		// What log() wrote is not written again.
		events.clear();
		log.log();
		assertFalse(written(), written().contains("stored") || written().contains("SQL Statement"));
	}

	@Test
	public void messagesBelowTheLevelAreDroppedAndLevelsKept() {
		ArchiveLogMessage log = new ArchiveLogMessage(new Action("forward"), "order 1");
		assertFalse(log.shouldLog(java.util.logging.Level.FINE));
		assertTrue(log.shouldLog(java.util.logging.Level.WARNING));

		log.addFine("fine dropped");
		log.addFinest("finest dropped");
		log.addInfo("info kept");
		log.addWarn("warn kept");
		log.addError("error kept", new IllegalStateException("boom"));
		log.log();

		String out = written();
		assertFalse(out, out.contains("dropped"));
		assertTrue(out, out.contains("INFO [forward] order 1: info kept"));
		assertTrue(out, out.contains("WARN [forward] order 1: warn kept"));
		assertTrue(out, out.contains("ERROR [forward] order 1: error kept"));
		// Dropped messages create no events, so the error is the third event, after info and warn.
		assertEquals("boom", events.get(2).getThrowableInformation().getThrowable().getMessage());

		ArchiveLogMessage.setLevel(java.util.logging.Level.FINEST);
		events.clear();
		log.addFinest("finest now kept");
		log.addFine("cleared");
		// clearLog discards what was added since the last write, so cleared is never written.
		log.clearLog();
		log.addFinest("finest now kept");
		log.log();
		out = written();
		// At FINEST the finest message goes out as log4j TRACE.
		assertTrue(out, out.contains("TRACE [forward] order 1: finest now kept"));
		assertFalse(out, out.contains("cleared"));
	}

	@Test
	public void transactionTimesNestedStepsAndWritesOnStop() throws Exception {
		Transaction t = new Transaction(new Action("signDocument"), "signDocument", "XdsSrc");
		Transaction child = t.addChild("buildAudit");
		TransactionTimer upload = t.addTimerChild("upload");
		TransactionTimer parse = upload.addChild("parse");
		Thread.sleep(30);
		parse.stopTimer();
		// The cast picks the overload taking a TransactionTimer; a null child must not make the
		// timer fail.
		upload.addChild((TransactionTimer) null);
		upload.stopTimer("SUCCESS");
		child.addInfo("child step");
		child.stop();
		// Stopping the child writes nothing; its info goes out only when the parent stops.
		assertTrue(events.isEmpty());

		t.stop();
		String out = written();
		assertTrue(out, out.contains("INFO [signDocument] signDocument (XdsSrc): child step"));
		// The tree is indented two spaces per level, and the status given to stopTimer follows the
		// time in brackets.
		Matcher m = Pattern.compile("timers\nsignDocument: (\\d+) ms\n  buildAudit: (\\d+) ms\n  upload: (\\d+) ms \\[SUCCESS\\]\n    parse: (\\d+) ms\n").matcher(out);
		assertTrue(out, m.find());
		// The 30 ms sleep lies inside the outer transaction, buildAudit and parse, so each lasted
		// at least that long; no running text means every timer was stopped.
		assertTrue(out, Long.parseLong(m.group(1)) >= 30);
		assertTrue(out, Long.parseLong(m.group(2)) >= 30);
		assertTrue(out, Long.parseLong(m.group(4)) >= 30);
		assertFalse(out, out.contains("running"));
	}
}

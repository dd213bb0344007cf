/*
 * Collects leveled messages for one operation in memory and writes them in one go, so the lines of
 * one operation appear together. add() filters against the class-wide level at the moment of
 * adding and stores Entry objects under the list's lock. log() builds a prefix from action,
 * subject and source, flushes the entries, prints the timer tree and the STL, then empties both;
 * clearLog() discards them instead. The timer is set from outside, as Transaction does, and
 * addOrCreateTransactionTimer hangs new timers beneath it.
 */
package com.melvitro.archive.log;

import com.lanbelor.translog.log.ServiceTransactionLog;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.dto.base.DtoOutputListner;
import com.melvitro.log.base.Action;
import com.melvitro.log.util.LogFactory;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;

import org.apache.log4j.Logger;

/**
 * The log of one operation. Messages at or above the configured level are collected with their
 * level and written by log(), one log4j event each on the logger of this class, followed by the
 * transaction timer tree and the service-transaction log. The level comes from the system property
 * "archive.log.level" (a java.util.logging level name, INFO when unset) or setLevel().
 */
public class ArchiveLogMessage implements DtoOutputListner, Serializable {

	private static final long serialVersionUID = 1L;

	private static final Logger logger = Logger.getLogger(ArchiveLogMessage.class);

	/**
	 * One level serves all instances and is read once when the class loads. setLevel changes it
	 * for every message object at once, and volatile makes the change visible to other threads. An
	 * unknown name in the property makes Level.parse throw during class initialization.
	 */
	private static volatile Level level = Level.parse(System.getProperty("archive.log.level", "INFO"));

	private Action action;

	private String subject;

	private final String source;

	/**
	 * Guarded by synchronizing on the list itself, both in add() and in log()/clearLog().
	 */
	private final List<Entry> entries = new ArrayList<Entry>();

	private TransactionTimer transactionTimer;

	private final ServiceTransactionLog stl = new ServiceTransactionLog(null);

	public ArchiveLogMessage(Action action, String subject) {
		this(action, subject, null);
	}

	/** component: the part or device that logs, e.g. "SpiritSystemReport". */
	public ArchiveLogMessage(Action action, String subject, String component) {
		this.action = action;
		this.subject = subject;
		this.source = component;
	}

	public ArchiveLogMessage(Action action, String subject, String system, String application, String component) {
		// Joins the three parts with slashes into the source, e.g. "sys/app/comp"; a null part
		// appears as "null".
		this(action, subject, system + "/" + application + "/" + component);
	}

	public static Level getLevel() {
		return level;
	}

	public static void setLevel(Level l) {
		level = l;
	}

	/** The service-transaction log is always kept. */
	public static boolean useSTL() {
		return true;
	}

	public ServiceTransactionLog stl() {
		return stl;
	}

	/** True when messages of level l are kept. */
	public boolean shouldLog(Level l) {
		// Compares the numeric values. With INFO (800) set, FINE (500) is dropped and WARNING
		// (900) is kept. Level.OFF keeps nothing and Level.ALL keeps everything.
		return l.intValue() >= level.intValue();
	}

	public boolean shouldLogFinest() {
		return shouldLog(Level.FINEST);
	}

	public void setAction(Action action) {
		this.action = action;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public TransactionTimer getTransactionTimer() {
		return transactionTimer;
	}

	public void setTransactionTimer(TransactionTimer transactionTimer) {
		this.transactionTimer = transactionTimer;
	}

	/** A child of the current timer, or a new timer when there is none; it does not become the current one. */
	public TransactionTimer addOrCreateTransactionTimer(String name) {
		TransactionTimer t = transactionTimer;
		// Reads the field once, so a concurrent setTransactionTimer cannot change it between the
		// null check and the call. A standalone new timer is attached nowhere, so it shows up only
		// if the caller hangs it into a tree.
		return t != null ? t.addChild(name) : new TransactionTimer(name);
	}

	public void addFinest(String msg) {
		add(Level.FINEST, msg, null);
	}

	public void addFine(String msg) {
		add(Level.FINE, msg, null);
	}

	public void addInfo(String msg) {
		add(Level.INFO, msg, null);
	}

	public void addWarn(String msg) {
		add(Level.WARNING, msg, null);
	}

	public void addError(String msg) {
		add(Level.SEVERE, msg, null);
	}

	public void addError(String msg, Throwable t) {
		add(Level.SEVERE, msg, t);
	}

	public void fine(String msg) {
		addFine(msg);
	}

	public void info(String msg) {
		addInfo(msg);
	}

	public void warn(String msg) {
		addWarn(msg);
	}

	/** The stack trace of t as text. */
	public StringBuffer getSb(Throwable t) {
		StringWriter w = new StringWriter();
		t.printStackTrace(new PrintWriter(w));
		// Returns the writer's own buffer, holding the whole trace, causes included, as
		// printStackTrace prints it.
		return w.getBuffer();
	}

	private void add(Level l, String msg, Throwable t) {
		// Filtering happens when a message is added, so lowering the level later does not bring
		// back messages already dropped.
		if (!shouldLog(l))
			return;
		synchronized (entries) {
			entries.add(new Entry(l, msg, t));
		}
	}

	/** Writes the collected messages, the timer tree and the STL, then drops the messages. */
	public void log() {
		// For subject "study 1" and source "node" the prefix is "[<action>] study 1 (node): ";
		// without a source the part in parentheses is left out.
		String prefix = "[" + action + "] " + subject + (source != null ? " (" + source + ")" : "") + ": ";
		synchronized (entries) {
			for (Entry e : entries)
				logger.log(LogFactory.toLog4jLevel(e.level), prefix + e.msg, e.thrown);
			// Clearing inside the lock means a second log() never writes a message twice, though
			// the timer tree is printed again.
			entries.clear();
		}
		if (transactionTimer != null)
			logger.info(prefix + "timers\n" + transactionTimer);
		// The STL is written only at debug level on this logger, and its contents are cleared
		// afterwards either way.
		logger.debug(prefix + stl);
		stl.clearContents();
	}

	/** Drops the collected messages unwritten. */
	public void clearLog() {
		synchronized (entries) {
			entries.clear();
		}
		stl.clearContents();
	}

	/**
	 * Serializable, so the entries travel along when the ArchiveLogMessage is serialized; the
	 * logger is static and is not serialized.
	 */
	private static class Entry implements Serializable {

		private static final long serialVersionUID = 1L;

		final Level level;

		final String msg;

		final Throwable thrown;

		Entry(Level level, String msg, Throwable thrown) {
			this.level = level;
			this.msg = msg;
			this.thrown = thrown;
		}
	}
}

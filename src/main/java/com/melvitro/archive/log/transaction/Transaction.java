/*
 * Ties an ArchiveLogMessage to a TransactionTimer tree. The public constructor builds both and
 * registers the timer with the message. Each addChild shares the message while nesting a new
 * timer. Only the root writes the log on stop(), so children should be stopped first, otherwise
 * they print as running.
 */
package com.melvitro.archive.log.transaction;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.log.base.Action;

import java.io.Serializable;
import java.util.logging.Level;

/**
 * The log of one request: an ArchiveLogMessage and a timer tree. A child made by addChild logs to
 * the same message and times its step as a child timer; stop() on the first transaction stops its
 * timer and writes the log.
 */
public class Transaction implements Serializable {

	private static final long serialVersionUID = 1L;

	private final ArchiveLogMessage _log;

	private final TransactionTimer _timer;

	/**
	 * True only for the object made by the public constructor; the private constructor used by
	 * addChild always sets false.
	 */
	private final boolean _root;

	public Transaction(Action action, String subject, String component) {
		_log = new ArchiveLogMessage(action, subject, component);
		_timer = new TransactionTimer(subject);
		_log.setTransactionTimer(_timer);
		_root = true;
	}

	private Transaction(ArchiveLogMessage log, TransactionTimer timer) {
		_log = log;
		_timer = timer;
		_root = false;
	}

	//---children

	public Transaction addChild(String name) {
		// The child's timer hangs under this one, so it appears nested in the tree the root
		// writes.
		return new Transaction(_log, _timer.addChild(name));
	}

	public TransactionTimer addTimerChild(String name) {
		return _timer.addChild(name);
	}

	public void stop() {
		_timer.stopTimer();
		// A child's stop only ends its timer. Stopping the root twice writes the log twice, the
		// second time without the already flushed messages.
		if (_root)
			_log.log();
	}

	//---log

	public ArchiveLogMessage getLog() {
		return _log;
	}

	public boolean shouldLog(Level l) {
		return _log.shouldLog(l);
	}

	public boolean shouldLogFinest() {
		return _log.shouldLogFinest();
	}

	public void addFinest(String msg) {
		_log.addFinest(msg);
	}

	public void addFine(String msg) {
		_log.addFine(msg);
	}

	public void addInfo(String msg) {
		_log.addInfo(msg);
	}

	public void addWarn(String msg) {
		_log.addWarn(msg);
	}

	public void addError(String msg) {
		_log.addError(msg);
	}

	public void addError(String msg, Throwable t) {
		_log.addError(msg, t);
	}
}

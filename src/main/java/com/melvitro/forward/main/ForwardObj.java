/*
 * Bundles one forward order's data with a logging context built when its group handle takes it.
 * That context is a log message for the FORWARD action, labelled with the order's primary key and
 * the group name, plus a transaction timer registered on that log. The start time is fixed at
 * construction, and the inner TimeLine uses it with the order's current status to log elapsed
 * time. The error state, order index and instance list travel with the object while it is
 * processed.
 */
package com.melvitro.forward.main;

import com.melvitro.archive.log.ArchiveLogMessage;
import com.melvitro.archive.log.transaction.TransactionTimer;
import com.melvitro.dto.forward.ForwardDto;
import com.melvitro.log.base.Action;

import java.util.ArrayList;
import java.util.List;

/**
 * One queued forward order with its own log and timer, made when its group handle takes it.
 * dbErrorHandling tells orderFinished what to do with an order that failed: 1 update it, 2 delete
 * it, 0 the normal end.
 */
public class ForwardObj {

	private final ForwardDto dto;
	private final ArchiveLogMessage log;
	private final TransactionTimer timer;
	/**
	 * Set when the object is built, so elapsed times count from when the order was taken, not from
	 * when it was queued.
	 */
	private final long startTime = System.currentTimeMillis();
	private final TimeLine timeLine = new TimeLine();
	private boolean hasError = false;
	private int dbErrorHandling = 0;
	private int orderIndex = 0;
	/**
	 * setListInstances replaces this list with the caller's own instance; the elements are not
	 * copied.
	 */
	private List listInstances = new ArrayList();

	public ForwardObj(ForwardDto dto, ForwardGroupHandle handle) {
		this.dto = dto;
		// The handle's group name is the log's third argument, which ties each order's log to its
		// group.
		this.log = new ArchiveLogMessage(new Action("FORWARD"), "forward order " + dto.getPk(), handle.getGr().getGroup());
		// The same timer returned here is also set as the log's transaction timer on the next
		// line.
		this.timer = log.addOrCreateTransactionTimer("[SpiritFQ] order " + dto.getPk());
		log.setTransactionTimer(timer);
	}

	public ForwardDto getDto() {
		return dto;
	}

	public ArchiveLogMessage getLog() {
		return log;
	}

	public TransactionTimer getTimer() {
		return timer;
	}

	public long getStartTime() {
		return startTime;
	}

	public boolean isHasError() {
		return hasError;
	}

	public int getDbErrorHandling() {
		return dbErrorHandling;
	}

	public int getOrderIndex() {
		return orderIndex;
	}

	public List getListInstances() {
		return listInstances;
	}

	public void setListInstances(ArrayList listInstances) {
		this.listInstances = listInstances;
	}

	/** Adds the text to the order's log; blank text only separates and is left out. */
	public void addToInfoBuffer(String s) {
		// s must not be null, since trim is called on it. Whitespace-only text such as "  " is
		// dropped.
		if (s.trim().length() > 0)
			log.addInfo(s);
	}

	public TimeLine getTimeLine() {
		return timeLine;
	}

	/** When the order was taken and how long it has run, written to its log at each DB write. */
	public class TimeLine {

		public void writeTimeLineInfo() {
			// Reads the outer order's dto and startTime. Example: an order taken 250 ms before
			// this call logs "after 250 ms" with whatever status it has at that moment.
			log.addFine("timeline order " + dto.getPk() + ": status " + dto.getOrderStatus() + " after " + (System.currentTimeMillis() - startTime) + " ms");
		}
	}
}

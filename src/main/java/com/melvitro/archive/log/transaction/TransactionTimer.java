/*
 * Measures wall time with System.nanoTime, from construction to the first stopTimer, and arranges
 * timers in a tree for printing. toString walks the tree depth first, and each timer holds its own
 * lock while it is printed.
 */
package com.melvitro.archive.log.transaction;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A named timer that starts when it is made and can hold child timers. toString() prints the tree
 * with each timer's elapsed milliseconds (up to now for a timer that still runs).
 */
public class TransactionTimer implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String name;

	private final long start = System.nanoTime();

	/**
	 * -1 marks a running timer; the first stopTimer replaces it and later calls leave it.
	 */
	private long stop = -1;

	private String result;

	private final List<TransactionTimer> children = new ArrayList<TransactionTimer>();

	public TransactionTimer(String name) {
		this.name = name;
	}

	public TransactionTimer addChild(String name) {
		TransactionTimer child = new TransactionTimer(name);
		addChild(child);
		return child;
	}

	/** Hangs a timer made elsewhere (for example a response's) into this tree; null is ignored. */
	public synchronized void addChild(TransactionTimer child) {
		if (child != null)
			children.add(child);
	}

	/** Stops the timer; a second call keeps the first stop time. */
	public synchronized void stopTimer() {
		if (stop < 0)
			stop = System.nanoTime();
	}

	public synchronized void stopTimer(String result) {
		// The result is overwritten on every call, even when the timer had already stopped and its
		// stop time stays.
		this.result = result;
		stopTimer();
	}

	public String toString() {
		StringBuilder sb = new StringBuilder();
		append(sb, 0);
		return sb.toString();
	}

	private synchronized void append(StringBuilder sb, int depth) {
		// Every line but the root's starts with a newline and two spaces per level, e.g. "req: 12
		// ms\n  db: 3 ms (running)".
		if (depth > 0)
			sb.append('\n');
		for (int i = 0; i < depth; i++)
			sb.append("  ");
		long end = stop < 0 ? System.nanoTime() : stop;
		// Integer division truncates, so 2,999,999 ns prints as 2 ms.
		sb.append(name).append(": ").append((end - start) / 1000000).append(" ms");
		if (result != null)
			sb.append(" [").append(result).append(']');
		if (stop < 0)
			sb.append(" (running)");
		for (TransactionTimer child : children)
			child.append(sb, depth + 1);
	}
}

/*
 * Names an action for logging, with constants for the common ones. Equality and hashing use the
 * name only, so any instance with the same name matches a constant.
 */
package com.melvitro.log.base;

import java.io.Serializable;

/**
 * A named action that a log is written for. Actions are map keys, so two actions are equal when
 * their names are.
 */
public class Action implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final Action CECHO = new Action("CECHO");
	public static final Action CFIND = new Action("CFIND");
	public static final Action CSTORE = new Action("CSTORE");
	public static final Action MPPS_NCREATE = new Action("MPPS_NCREATE");
	public static final Action MPPS_NSET = new Action("MPPS_NSET");
	public static final Action STGCMT_NACTION = new Action("STGCMT_NACTION");
	public static final Action STGCMT_NEVENT_REPORT = new Action("STGCMT_NEVENT_REPORT");
	public static final Action WRKLIST_FIND = new Action("WRKLIST_FIND");
	public static final Action STORE_INFO_HANDLER = new Action("STORE_INFO_HANDLER");
	public static final Action STORE_MAIL_HANDLER = new Action("STORE_MAIL_HANDLER");
	public static final Action SYSTEM_REPORT = new Action("SYSTEM_REPORT");

	private final String name;

	public Action(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String toString() {
		return name;
	}

	/**
	 * new Action("CSTORE") equals Action.CSTORE, and two actions with null names are equal.
	 */
	public boolean equals(Object o) {
		if (!(o instanceof Action))
			return false;
		String other = ((Action) o).name;
		return name == null ? other == null : name.equals(other);
	}

	public int hashCode() {
		// Consistent with equals; a null name hashes to 0.
		return name == null ? 0 : name.hashCode();
	}
}

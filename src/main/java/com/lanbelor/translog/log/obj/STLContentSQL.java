/*
 * Marks SQL text by type only; it renders exactly like STLContent.
 */
package com.lanbelor.translog.log.obj;

/**
 * An SQL statement kept in a service-transaction log.
 */
public class STLContentSQL extends STLContent {

	private static final long serialVersionUID = 1L;

	public STLContentSQL(String formattedSql, String title) {
		super(formattedSql, title);
	}
}

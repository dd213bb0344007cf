/*
 * Opens a JDBC connection through DriverManager as soon as it is built. The caller then prepares
 * statements, runs queries and must call CloseConnection, since it owns the connection for its
 * whole life.
 */
package com.melvitro.dto.db;

import com.melvitro.cfg.db.DataSourceCfg;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * A plain JDBC connection to a configured database, for SQL of the configuration's own.
 */
public class DBConnect {

	private final Connection con;

	public DBConnect(DataSourceCfg dsCfg) throws Exception {
		// URL, user and password all come from the configuration, and a failed connect throws out
		// of the constructor.
		con = DriverManager.getConnection(dsCfg.getDatasource(), dsCfg.getUser(), dsCfg.getPassword());
	}

	/** readOnly: the statement only reads */
	public PreparedStatement createStatment(String sql, boolean readOnly) throws Exception {
		// The flag is set on the whole connection, so it holds for every statement that follows
		// until the next call changes it.
		con.setReadOnly(readOnly);
		return con.prepareStatement(sql);
	}

	public ResultSet executeSearch(PreparedStatement stmt) throws Exception {
		return stmt.executeQuery();
	}

	public void CloseConnection() throws Exception {
		con.close();
	}
}

/*
 * Immutable connection settings; archive() builds one from JVM system properties.
 */
package com.melvitro.cfg.db;

/**
 * A database to connect to: its JDBC URL (the datasource), user and password.
 */
public class DataSourceCfg {

	private final String datasource;
	private final String user;
	private final String password;

	public DataSourceCfg(String datasource, String user, String password) {
		this.datasource = datasource;
		this.user = user;
		this.password = password;
	}

	/** the archive database: the settings ArchiveDB, ArchiveDBUser, ArchiveDBPassword */
	public static DataSourceCfg archive() {
		// The properties are read anew on every call. An unset property leaves its field null, and
		// a null datasource makes ConfigProps.specialize return null.
		return new DataSourceCfg(System.getProperty("ArchiveDB"), System.getProperty("ArchiveDBUser"), System.getProperty("ArchiveDBPassword"));
	}

	public String getDatasource() {
		return datasource;
	}

	public String getUser() {
		return user;
	}

	public String getPassword() {
		return password;
	}
}

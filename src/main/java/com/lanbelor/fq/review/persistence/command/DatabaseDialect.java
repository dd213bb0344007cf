/*
 * Picks a Hibernate dialect from database and driver details: every overload ends in the
 * six-argument method, which wraps its arguments in a read-only DialectResolutionInfo and hands it
 * to Hibernate's StandardDialectResolver. One overload takes only a product name, another reads
 * the values from JDBC connection metadata.
 */
package com.lanbelor.fq.review.persistence.command;

import java.sql.DatabaseMetaData;
import java.sql.SQLException;

import org.hibernate.dialect.Dialect;
import org.hibernate.engine.jdbc.dialect.internal.StandardDialectResolver;
import org.hibernate.engine.jdbc.dialect.spi.DialectResolutionInfo;

/**
 * Classe permettant de résoudre le dialect utilisé en analysant les meta-données de database
 * 
 */
public class DatabaseDialect {

	/**
	 * Passes zero for every version and a null driver name, so only the product name can guide the
	 * match.
	 */
	public static Dialect resolveDialect(String databaseName) throws SQLException {
		return resolveDialect(databaseName, 0, 0, null, 0, 0);
	}

	/**
	 * Any SQLException from reading the metadata propagates; the connection stays open and remains
	 * the caller's to close.
	 */
	public static Dialect resolveDialect(DatabaseMetaData metaData) throws SQLException {
		return resolveDialect(metaData.getDatabaseProductName(),
				metaData.getDatabaseMajorVersion(),
				metaData.getDatabaseMinorVersion(),
				metaData.getDriverName(),
				metaData.getDriverMajorVersion(),
				metaData.getDriverMinorVersion());
	}

	public static Dialect resolveDialect(final String databaseName, final int databaseMajorVersion, final int databaseMinorVersion, 
			final String driverName, final int driverMajorVersion, final int driverMinorVersion) {

		DialectResolutionInfo info = new DialectResolutionInfo() {

			public String getDriverName() {
				return driverName;
			}

			public int getDriverMinorVersion() {
				return driverMinorVersion;
			}

			public int getDriverMajorVersion() {
				return driverMajorVersion;
			}

			public String getDatabaseName() {
				return databaseName;
			}

			public int getDatabaseMinorVersion() {
				return databaseMinorVersion;
			}

			public int getDatabaseMajorVersion() {
				return databaseMajorVersion;
			}

		};

		return new StandardDialectResolver().resolveDialect(info);
	}

}

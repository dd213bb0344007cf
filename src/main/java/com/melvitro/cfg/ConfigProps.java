/*
 * Chooses a database specializer from the prefix of the JDBC URL; init() does nothing.
 */
package com.melvitro.cfg;

import com.melvitro.cfg.db.DataSourceCfg;
import com.melvitro.cfg.db.MySqlSpecializer;

/**
 * What is special about a database's SQL.
 */
public class ConfigProps {

	/**
	 * Prepares the settings of a client program before its DTO factories are registered (021's
	 * web-service client); the client reads no setting of its own from here, so there is nothing to load.
	 */
	public static void init() {
	}

	/** a MySqlSpecializer for a MySQL database, else null (plain SQL) */
	public static Object specialize(DataSourceCfg dsCfg) {
		String url = dsCfg.getDatasource();
		return url != null && url.startsWith("jdbc:mysql:") ? new MySqlSpecializer() : null;
	}
}

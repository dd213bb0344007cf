package com.melvitro.cfg;

import com.melvitro.cfg.db.DataSourceCfg;
import com.melvitro.cfg.db.MySqlSpecializer;

/**
 * What is special about a database's SQL.
 */
public class ConfigProps {

	/** a MySqlSpecializer for a MySQL database, else null (plain SQL) */
	public static Object specialize(DataSourceCfg dsCfg) {
		String url = dsCfg.getDatasource();
		return url != null && url.startsWith("jdbc:mysql:") ? new MySqlSpecializer() : null;
	}
}

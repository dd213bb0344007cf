package com.melvitro.cfg.db;

/**
 * SQL of a MySQL database (it knows LIMIT).
 */
public class MySqlSpecializer {
}

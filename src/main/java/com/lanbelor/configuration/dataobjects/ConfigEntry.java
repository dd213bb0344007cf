/*
 * Wraps one occurrence's attribute map, held as given and not copied; getStringValue answers null
 * for an attribute the occurrence lacks.
 */
package com.lanbelor.configuration.dataobjects;

import java.util.Map;

/**
 * One of a repeated configuration entry's occurrences, with its attribute values.
 */
public class ConfigEntry {
	private Map<String, String> values;

	public ConfigEntry( Map<String, String> values ) {
		this.values = values;
	}

	public String getStringValue( String attribute ) {
		return values.get( attribute );
	}

	@Override
	public String toString() {
		return values.toString();
	}
}

/*
 * Gives the one shared CfgCodeMapper for the setting 'FormsConfig'; the private constructor leaves
 * instance() as the only way to reach it.
 */
package com.lanbelor.xds.codes.mapping;

/**
 * The configuration folder named by the setting 'FormsConfig'.
 */
public class FormsCodeMapper extends CfgCodeMapper {

	private static FormsCodeMapper instance = new FormsCodeMapper();

	private FormsCodeMapper() {
		super("FormsConfig");
	}

	public static FormsCodeMapper instance() {
		return instance;
	}
}

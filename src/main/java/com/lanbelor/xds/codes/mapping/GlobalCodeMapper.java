/*
 * Holds the one shared CfgCodeMapper for the setting 'GlobalConfig'. getCodeMapper hands callers
 * its CodeMapper without their fetching the instance first.
 */
package com.lanbelor.xds.codes.mapping;

/**
 * The code maps in the folder named by the setting 'GlobalConfig'.
 */
public class GlobalCodeMapper extends CfgCodeMapper {

	private static GlobalCodeMapper instance = new GlobalCodeMapper();

	private GlobalCodeMapper() {
		super("GlobalConfig");
	}

	public static GlobalCodeMapper instance() {
		return instance;
	}

	public static CodeMapper getCodeMapper() throws Exception {
		return instance.codeMapper();
	}
}

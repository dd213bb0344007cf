/*
 * Singleton over the folder of the 'ArchiveConfig' setting. getCodeMapper returns its current maps
 * and reloads them when the folder's files change.
 */
package com.lanbelor.xds.codes.mapping;

/**
 * The code maps in the folder named by the setting 'ArchiveConfig'.
 */
public class ArchiveCodeMapper extends CfgCodeMapper {

	private static ArchiveCodeMapper instance = new ArchiveCodeMapper();

	private ArchiveCodeMapper() {
		super("ArchiveConfig");
	}

	public static ArchiveCodeMapper instance() {
		return instance;
	}

	public static CodeMapper getCodeMapper() throws Exception {
		return instance.codeMapper();
	}
}

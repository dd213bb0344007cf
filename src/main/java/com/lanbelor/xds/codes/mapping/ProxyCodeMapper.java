/*
 * Holds the one shared CfgCodeMapper for the setting 'ProxyConfig'. getCodeMapper hands callers
 * its CodeMapper without their fetching the instance first.
 */
package com.lanbelor.xds.codes.mapping;

/**
 * The code maps in the folder named by the setting 'ProxyConfig'.
 */
public class ProxyCodeMapper extends CfgCodeMapper {

	private static ProxyCodeMapper instance = new ProxyCodeMapper();

	private ProxyCodeMapper() {
		super("ProxyConfig");
	}

	public static ProxyCodeMapper instance() {
		return instance;
	}

	public static CodeMapper getCodeMapper() throws Exception {
		return instance.codeMapper();
	}
}

/*
 * Gives the one shared CfgCodeMapper for the setting 'HL7Config'; the private constructor leaves
 * instance() as the only way to reach it.
 */
package com.lanbelor.xds.codes.mapping;

/**
 * The configuration folder named by the setting 'HL7Config'.
 */
public class HL7CodeMapper extends CfgCodeMapper {

	private static HL7CodeMapper instance = new HL7CodeMapper();

	private HL7CodeMapper() {
		super("HL7Config");
	}

	public static HL7CodeMapper instance() {
		return instance;
	}
}

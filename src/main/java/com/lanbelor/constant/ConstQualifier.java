/*
 * String codes for name-part qualifiers: initial and academic.
 */
package com.lanbelor.constant;

/**
 * HL7 EntityNamePartQualifier codes used on name parts.
 */
public class ConstQualifier
{
	public static final String Initial = "IN";
	public static final String Academic = "AC";
}

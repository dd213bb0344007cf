/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.dict.Status (DIMSE status codes of PS3.7),
 * holding only the code this project's callers name.
 */
package org.dcm4che.dict;

public class Status {

	public static final int ProcessingFailure = 0x0110;
}

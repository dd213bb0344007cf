/*
 * Constant names are matched exactly by valueOf, including case, as in XDS_b.
 */
package com.lanbelor.license.ihe;

/**
 * The IHE profiles a plug-in handler works in.
 */
public enum Profile
{
	BPPC, XDS_b, XDS_I_b, DSG, MPQ
}

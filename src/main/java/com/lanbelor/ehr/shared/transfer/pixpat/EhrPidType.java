/*
 * Enum of ID uses; EhrCodeMapperTool builds these from code-set text by exact constant name.
 */
package com.lanbelor.ehr.shared.transfer.pixpat;

/**
 * What the IDs of a patient-ID domain are used as: primary (master patient index) IDs, health
 * card IDs, XDS affinity-domain IDs or regional IDs.
 */
public enum EhrPidType
{
	PRIM_ID, HC_ID, XDS_ID, REG_ID
}

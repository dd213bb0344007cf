/*
 * Declares the group "PIX" with an empty handle list, so registering it adds the group name but no
 * table.
 */
package com.melvitro.dto.creator;

import com.melvitro.dto.base.DtoCreatorFac;
import com.melvitro.dto.base.DtoHandle;

/**
 * The server DTOs of the group "PIX", registered by the ADT source plug-in; the patient identity
 * feed keeps no DTO tables, so the group has no types.
 */
public class DtoCreatorFacPIX extends DtoCreatorFac {

	public String getDtoGroupName() {
		return "PIX";
	}

	public DtoHandle[] getDtoHandles() {
		// Returns an empty array, never null, so callers can loop over it without a null check.
		return new DtoHandle[0];
	}
}

/*
 * Declares the group "LOG", whose only handle is the one for the log events.
 */
package com.melvitro.dto.creator;

import com.melvitro.dto.base.DtoCreatorFac;
import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.log.LogEventDtoHandle;

/**
 * The server DTOs of the group "LOG".
 */
public class DtoCreatorFacLOG extends DtoCreatorFac {

	public String getDtoGroupName() {
		return "LOG";
	}

	public DtoHandle[] getDtoHandles() {
		// Returns a fresh one-element array on each call.
		return new DtoHandle[] { new LogEventDtoHandle() };
	}
}

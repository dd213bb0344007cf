/*
 * Declares the group "Archive" and the five handles of its tables, in this order: forward queue,
 * system reports, patients, studies and orders.
 */
package com.melvitro.dto.creator;

import com.melvitro.dto.base.DtoCreatorFac;
import com.melvitro.dto.base.DtoHandle;
import com.melvitro.dto.forward.ForwardDtoHandle;
import com.melvitro.dto.order.OrderDtoHandle;
import com.melvitro.dto.patient.PatientDtoHandle;
import com.melvitro.dto.study.StudyDtoHandle;
import com.melvitro.dto.sysreport.SysReportDtoHandle;

/**
 * The server DTOs of the group "Archive".
 */
public class DtoCreatorFacArchive extends DtoCreatorFac {

	public String getDtoGroupName() {
		return "Archive";
	}

	public DtoHandle[] getDtoHandles() {
		// Each call returns a fresh array of new handle instances. The field tables of those
		// handles are static, so the new objects do not duplicate them.
		return new DtoHandle[] { new ForwardDtoHandle(), new SysReportDtoHandle(), new PatientDtoHandle(), new StudyDtoHandle(), new OrderDtoHandle() };
	}
}

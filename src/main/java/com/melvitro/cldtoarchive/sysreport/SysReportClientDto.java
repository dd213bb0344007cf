/*
 * Carries only what ClientDtoBase carries; the class itself is all it adds to the group.
 */
package com.melvitro.cldtoarchive.sysreport;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class SysReportClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public SysReportClientDto()
	{
	}
}

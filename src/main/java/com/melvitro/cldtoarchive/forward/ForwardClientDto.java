/*
 * Serializable client DTO without fields; Dto2Xml would write it as an empty element named
 * Forward.
 */
package com.melvitro.cldtoarchive.forward;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class ForwardClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public ForwardClientDto()
	{
	}
}

/*
 * Serializable client DTO without fields of its own; Dto2Xml would write it as an empty element
 * named FileLocation.
 */
package com.melvitro.cldtoarchive.filelocation;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class FileLocationClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public FileLocationClientDto()
	{
	}
}

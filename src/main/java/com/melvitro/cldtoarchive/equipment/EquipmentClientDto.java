/*
 * Serializable client DTO without fields; Dto2Xml would write it as an empty element named
 * Equipment.
 */
package com.melvitro.cldtoarchive.equipment;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * Client DTO of the Archive group, made by DtoCreatorFacClArchive.
 */
public class EquipmentClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;

	public EquipmentClientDto()
	{
	}
}

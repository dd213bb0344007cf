/*
 * Declares no fields of its own beyond the serialization version.
 */
package com.melvitro.cldtoehr.xds;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * An XDS association between registry objects.
 */
public class AssociationClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;
}

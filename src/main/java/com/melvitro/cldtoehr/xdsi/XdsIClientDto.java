/*
 * Marks the result of an XDS-I image retrieve and adds no fields to ClientDtoBase.
 */
package com.melvitro.cldtoehr.xdsi;

import com.melvitro.cldto.base.ClientDtoBase;

/**
 * The result of an XDS-I image retrieve.
 */
public class XdsIClientDto extends ClientDtoBase
{
	private static final long serialVersionUID = 1L;
}

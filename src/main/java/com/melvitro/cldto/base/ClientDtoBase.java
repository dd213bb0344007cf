/*
 * Common serializable supertype that Dto2Xml and the creators recognize client DTOs by.
 */
package com.melvitro.cldto.base;

import java.io.Serializable;

/**
 * Base class of all client DTOs.
 */
public abstract class ClientDtoBase implements Serializable
{
	private static final long serialVersionUID = 1L;
}

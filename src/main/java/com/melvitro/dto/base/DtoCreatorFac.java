/*
 * Lists the server DTO types of one group through their handles, so that DtoGroupUtil can check
 * them.
 */
package com.melvitro.dto.base;

/**
 * The server DTO types of one DTO group, by their handles.
 */
public abstract class DtoCreatorFac {

	public abstract String getDtoGroupName();

	public abstract DtoHandle[] getDtoHandles();
}

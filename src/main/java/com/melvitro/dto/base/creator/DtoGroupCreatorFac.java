/*
 * Keeps one DtoCreatorFac per group name in a static map that the whole class loader shares.
 * Registration is synchronized, so plug-ins may register from different threads.
 */
package com.melvitro.dto.base.creator;

import com.melvitro.dto.base.DtoCreatorFac;

import java.util.HashMap;
import java.util.Map;

/**
 * The registry of the server DTO factories, one per DTO group name.
 */
public class DtoGroupCreatorFac {

	/**
	 * Keyed by getDtoGroupName() and guarded by the class lock that registerDtoGroupCreatorFac
	 * takes. A plain HashMap needs that lock on every access.
	 */
	private static final Map<String, DtoCreatorFac> objFactoryMap = new HashMap<String, DtoCreatorFac>();

	/**
	 * Registers the factory under its group name; a later one of the same group replaces it.
	 */
	public static synchronized void registerDtoGroupCreatorFac(DtoCreatorFac objFactory) {
		objFactoryMap.put(objFactory.getDtoGroupName(), objFactory);
	}
}

/*
 * Singleton that reads one flag from the shared-device code map on every call; nothing is cached.
 */
package com.melvitro.archive.config;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;

/**
 * Settings shared by the archive's devices: the code map "ArchiveSharedDeviceCfg" in the
 * archive's code-map folder; forwardManagerUseLocalHostName (false): the forward queue takes only
 * the orders this host created.
 */
public class ArchiveSharedDeviceCfg {

	/**
	 * Created eagerly and holds no state.
	 */
	private static ArchiveSharedDeviceCfg instance = new ArchiveSharedDeviceCfg();

	public static ArchiveSharedDeviceCfg getInstance() {
		return instance;
	}

	public boolean isForwardManagerUseLocalHostName() throws Exception {
		CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("ArchiveSharedDeviceCfg");
		// A missing code map or key gives false; exceptions from the code mapper reach the caller.
		return cm != null && cm.getCIValueBool("forwardManagerUseLocalHostName", false);
	}
}

/*
 * Singleton whose three getters each look up one boolean through bool(), which fetches the code
 * map again on every call.
 */
package com.melvitro.archive.config.device;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;

import org.apache.log4j.Logger;

/**
 * The DICOM device settings of the archive: the code map "DcmDeviceCfg" in the archive's
 * code-map folder (setting 'ArchiveConfig'), read again at each call. Which order states the
 * forward queue writes to the database (each true when unset): forwardManagUpdatePreparedStatus,
 * forwardManagUpdateStartedStatus, updateStoppedStatus.
 */
public class DcmDeviceCfg {

	private static Logger logger = Logger.getLogger(DcmDeviceCfg.class);

	private static DcmDeviceCfg instance = new DcmDeviceCfg();

	public static DcmDeviceCfg getInstance() {
		return instance;
	}

	private boolean bool(String key) {
		try {
			CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("DcmDeviceCfg");
			// A missing map or key yields true, so each status update is on by default.
			return cm == null || cm.getCIValueBool(key, true);
		} catch (Exception e) {
			// Any read error is logged and also yields true, so these getters never throw.
			logger.error("DcmDeviceCfg: can not read '" + key + "', use true", e);
			return true;
		}
	}

	public boolean isForwardManagUpdatePreparedStatus() {
		return bool("forwardManagUpdatePreparedStatus");
	}

	public boolean isForwardManagUpdateStartedStatus() {
		return bool("forwardManagUpdateStartedStatus");
	}

	public boolean isUpdateStoppedStatus() {
		return bool("updateStoppedStatus");
	}
}

/*
 * The outcome returned by CfgReloader.cfgReload.
 */
package com.lanbelor.cfg.reload.define;

/**
 * The outcome of a configuration reload.
 */
public enum ReloadStatus {
	SUCCESS, FAILED
}

/*
 * Contract for a named component that can reload its configuration and report the outcome.
 */
package com.lanbelor.cfg.reload;

import com.lanbelor.cfg.reload.define.ReloadStatus;

/**
 * A part whose configuration can be reloaded while it runs, known by its name.
 */
public interface CfgReloader {

	ReloadStatus cfgReload();

	String getName();
}

package com.melvitro.archive.config.forward;

/**
 * The settings of one forward group, held by its ForwardGroupHandle.
 */
public class BaseForwardCfg {
}

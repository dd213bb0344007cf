/*
 * Carries no data of its own and is serializable, so it can travel with each stored instance.
 */
package com.melvitro.dto.filelocation;

import java.io.Serializable;

/**
 * Where the archive stored one instance; handed to the StoreListener callbacks with each stored
 * instance.
 */
public class FileLocationDto implements Serializable {

	private static final long serialVersionUID = 1L;
}

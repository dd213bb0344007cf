/*
 * Wraps one code map and reads each setting from it on every getter call; nothing is cached. The
 * inner StoreContainer reads the same map through its outer instance.
 */
package com.melvitro.archive.config.spacekeeper;

import com.lanbelor.xds.codes.mapping.CodeMap;

/**
 * The space keeper's marks for one store container, in MB used: code map
 * "&lt;report&gt;_FSCheck...", keys lowWater, highWater (0: not configured), nightlyCheck,
 * nightlyStart, nightlyEnd, noDelete and the container's dir, name, dsc, flType, storageContainer.
 */
public class SpaceKeeperSettings {

	private final CodeMap cm;

	public SpaceKeeperSettings(CodeMap cm) {
		this.cm = cm;
	}

	public float getLowWater() {
		// The raw string is trimmed and parsed, so " 1024.5 " gives 1024.5; unset gives 0, and a
		// non-numeric value throws NumberFormatException.
		return Float.parseFloat(cm.getCIValue("lowWater", "0").trim());
	}

	public float getHighWater() {
		return Float.parseFloat(cm.getCIValue("highWater", "0").trim());
	}

	public boolean isUseNightlyCheck() {
		return cm.getCIValueBool("nightlyCheck", false);
	}

	public String getNightlyStartStr() {
		// Null when unset; the string is returned unparsed.
		return cm.getCIValue("nightlyStart", null);
	}

	public String getNightlyEndStr() {
		return cm.getCIValue("nightlyEnd", null);
	}

	public boolean isNoDelete() {
		return cm.getCIValueBool("noDelete", false);
	}

	public StoreContainer getUsedStoreContainer() {
		// Each call returns a new inner object bound to the same map, so its getters read the map
		// at the time they are called.
		return new StoreContainer();
	}

	/** The folder the archive stores series in. */
	public class StoreContainer {

		public String getSeriesContainer() {
			return cm.getCIValue("dir", ".");
		}

		public String getSeriesContainerName() {
			// Falls back to the code map's own name when "name" is unset.
			return cm.getCIValue("name", cm.getName());
		}

		public String getSeriesContainerDsc() {
			return cm.getCIValue("dsc", "");
		}

		public String getUsedFlType() {
			return cm.getCIValue("flType", "");
		}

		public boolean isStorageContainer() {
			return cm.getCIValueBool("storageContainer", true);
		}
	}
}

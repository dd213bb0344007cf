/*
 * Looks up an AE title's display name in the archive code map on every call and wraps the title
 * and name in an AeData.
 */
package config;

import com.lanbelor.xds.codes.mapping.ArchiveCodeMapper;
import com.lanbelor.xds.codes.mapping.CodeMap;

/**
 * The known application entities by AE title, from the archive code map "AeData" (key: AE title,
 * value: display name).
 */
public class AeDataMap {

	/** One application entity. */
	public static class AeData {
		private final String aet;
		private final String displayname;

		AeData(String aet, String displayname) {
			this.aet = aet;
			this.displayname = displayname;
		}

		public String getAet() {
			return aet;
		}

		public String getDisplayname() {
			return displayname;
		}
	}

	/**
	 * The AE of the title; with useAetAsDefault an unknown title is its own display name, else it
	 * fails.
	 */
	public static AeData getAeData(String aet, boolean useAetAsDefault) throws Exception {
		CodeMap cm = ArchiveCodeMapper.getCodeMapper().getCodeMap("AeData");
		// A missing code map is treated like an unknown title, so the flag decides between an
		// exception and the title itself. Example: an unmapped STORESCP with useAetAsDefault gives
		// the display name STORESCP.
		String name = cm == null ? null : cm.getCIValue(aet, null);
		if (name == null) {
			if (!useAetAsDefault)
				throw new Exception("unknown AE title " + aet);
			name = aet;
		}
		return new AeData(aet, name);
	}
}

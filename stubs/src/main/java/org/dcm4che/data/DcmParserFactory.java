/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.data.DcmParserFactory (the toolkit is served by
 * no registry), written from this project's callers.
 */
package org.dcm4che.data;

import java.io.InputStream;

import javax.imageio.stream.ImageInputStream;

public class DcmParserFactory {

	private static final DcmParserFactory INSTANCE = new DcmParserFactory();

	public static DcmParserFactory getInstance() {
		return INSTANCE;
	}

	public DcmParser newDcmParser(InputStream in) {
		return new DcmParser(in, null);
	}

	public DcmParser newDcmParser(ImageInputStream in) {
		return new DcmParser(null, in);
	}
}

/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.DataSource (the toolkit is served by no
 * registry): a data set that writes itself in the transfer syntax of the accepted context.
 */
package org.dcm4che.net;

import java.io.IOException;
import java.io.OutputStream;

public interface DataSource {

	void writeTo(OutputStream out, String tsUID) throws IOException;
}

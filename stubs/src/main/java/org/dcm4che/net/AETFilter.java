/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.AETFilter (the toolkit is served by no
 * registry), written from this project's callers.
 */
package org.dcm4che.net;

public interface AETFilter {

	boolean accept(String aet);
}

/*
 * Stand-in for the dcm4che 1.x class org.dcm4che.data.DcmObjectFactory (the toolkit is served by
 * no registry), written from this project's callers.
 */
package org.dcm4che.data;

public class DcmObjectFactory {

	private static final DcmObjectFactory INSTANCE = new DcmObjectFactory();

	public static DcmObjectFactory getInstance() {
		return INSTANCE;
	}

	public Command newCommand() {
		return new Command();
	}

	public Dataset newDataset() {
		return new Dataset();
	}
}

/*
 * Stand-in for the dcm4che 1.x type org.dcm4che.net.Dimse (the toolkit is served by no registry):
 * one DIMSE message, a command and an optional data set on a presentation context. A received
 * data set is kept as bytes (so unread data never blocks the association) and parsed on demand.
 */
package org.dcm4che.net;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.dcm4che.data.Command;
import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmEncodeParam;
import org.dcm4che.data.DcmObjectFactory;
import org.dcm4che.data.DcmParser;
import org.dcm4che.data.DcmParserFactory;

public class Dimse {

	final int pcid;
	private final Command cmd;
	private Dataset ds;
	private final DataSource src;
	private final byte[] data;
	private final String tsUID;

	Dimse(int pcid, Command cmd, Dataset ds, DataSource src, byte[] data, String tsUID) {
		this.pcid = pcid;
		this.cmd = cmd;
		this.ds = ds;
		this.src = src;
		this.data = data;
		this.tsUID = tsUID;
	}

	public Command getCommand() {
		return cmd;
	}

	public Dataset getDataset() throws IOException {
		if (ds == null && data != null) {
			Dataset d = DcmObjectFactory.getInstance().newDataset();
			DcmParser p = DcmParserFactory.getInstance().newDcmParser(new ByteArrayInputStream(data));
			p.setDcmHandler(d.getDcmHandler());
			p.parseDataset(DcmEncodeParam.valueOf(tsUID), -1);
			ds = d;
		}
		return ds;
	}

	boolean hasData() {
		return ds != null || src != null || data != null;
	}

	void writeData(OutputStream out, String tsUID) throws IOException {
		if (src != null)
			src.writeTo(out, tsUID);
		else
			ds.writeDataset(out, DcmEncodeParam.valueOf(tsUID));
	}

	public String toString() {
		return "Dimse[pcid=" + pcid + ", " + cmd + (hasData() ? ", with data set" : "") + "]";
	}
}

/*
 * Stand-in for Hermes ebMS (hk.hku.cecid.ebms.pkg), see EbxmlMessage: an attachment's bytes with
 * their content type and file name.
 */
package hk.hku.cecid.ebms.pkg;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

public class AttachmentDataSource implements DataSource {
	private final byte[] data;
	private final String contentType;
	private final String name;

	public AttachmentDataSource(byte[] data, String contentType, String name) {
		this.data = data;
		this.contentType = contentType;
		this.name = name;
	}

	public InputStream getInputStream() {
		return new ByteArrayInputStream(data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("read only");
	}

	public String getContentType() {
		return contentType;
	}

	public String getName() {
		return name;
	}
}

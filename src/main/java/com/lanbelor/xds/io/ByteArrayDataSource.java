/*
 * Adds nothing to JavaMail's ByteArrayDataSource; it only places the type in this package.
 */
package com.lanbelor.xds.io;

/**
 * Bytes with their content type as a DataSource (JavaMail's own).
 */
public class ByteArrayDataSource extends javax.mail.util.ByteArrayDataSource {

	public ByteArrayDataSource(byte[] data, String content_type) {
		super(data, content_type);
	}
}

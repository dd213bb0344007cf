/*
 * Holds a file to be stored and later served by the loader. It is Serializable, so a file
 * behaviour can write it to disk.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data;

import java.io.Serializable;

/**
 * A file to be read by a client through the loader: its bytes, MIME type and name.
 */
public class SDSServletExecStoreObjBase implements Serializable
{
	private static final long serialVersionUID = 1658312441739227512L;

	private final byte[]	_data;
	private final String	_mimeType;
	private final String	_name;

	public SDSServletExecStoreObjBase(byte[] data, String mimeType, String name)
	{
		_data = data;
		_mimeType = mimeType;
		_name = name;
	}

	public byte[] getData() {return _data;}
	public String getMimeType() {return _mimeType;}
	public String getName() {return _name;}

	/** The name's extension, without the dot; empty when it has none. */
	public String getFileExt()
	{
		// Uses the last dot: "report.v2.pdf" gives "pdf", "README" and "archive." give "", and a
		// null name gives "".
		int dot = _name == null ? -1 : _name.lastIndexOf('.');
		return dot < 0 ? "" : _name.substring(dot + 1);
	}
}

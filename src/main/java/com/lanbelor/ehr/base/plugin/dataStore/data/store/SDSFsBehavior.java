/*
 * File-backed variant of the memory behaviour; DataStoreHandler checks for this type to decide
 * whether to serialize the object to a file.
 */
package com.lanbelor.ehr.base.plugin.dataStore.data.store;

/**
 * Like {@link SDSMemBehavior}, but the entry (which must be Serializable) is written to a file;
 * with compress 1 the file is gzipped.
 */
public class SDSFsBehavior extends SDSMemBehavior
{
	private static final long serialVersionUID = -8169446338155101742L;

	private final int	_compress;

	public SDSFsBehavior(int[] lifetime, int compress)
	{
		super(lifetime);
		_compress = compress;
	}

	public boolean isCompressed()
	{
		// Only the value 1 means gzip; any other value writes the file uncompressed.
		return _compress == 1;
	}
}

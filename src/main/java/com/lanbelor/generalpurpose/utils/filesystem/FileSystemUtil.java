/*
 * Static helpers that copy streams, read or write a whole file in one call, and delete a directory
 * tree.
 */
package com.lanbelor.generalpurpose.utils.filesystem;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;

/**
 * File and stream helpers.
 */
public class FileSystemUtil
{
	/**
	 * Copies the stream to the other one; neither is closed.
	 */
	public static long copyInOut(InputStream in, OutputStream out) throws IOException
	{
		// Reads until the end of the input and returns the number of bytes copied.
		return in.transferTo(out);
	}

	public static byte[] readFromFile(File f) throws IOException
	{
		return Files.readAllBytes(f.toPath());
	}

	public static void writeBytesToFile(File f, byte[] bytes) throws IOException
	{
		Files.write(f.toPath(), bytes);
	}

	/**
	 * Deletes the directory with all it holds; false when something could not be deleted.
	 */
	public static boolean deleteDir(File dir)
	{
		// listFiles gives null for a plain file or an unreadable directory; then only the delete
		// below runs.
		File[] children = dir.listFiles();
		if (children != null)
		{
			for (File child : children)
			{
				// Children are removed first because only an empty directory can be deleted. Their
				// results are not checked, so anything left behind shows up as false from the
				// final delete.
				deleteDir(child);
			}
		}
		return dir.delete();
	}
}

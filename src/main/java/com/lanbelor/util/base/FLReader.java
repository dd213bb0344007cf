/*
 * Opens a file as an image input stream for seekable reading; the caller must close it.
 */
package com.lanbelor.util.base;

import java.io.File;
import java.io.IOException;

import javax.imageio.stream.FileImageInputStream;

/**
 * Opens files for random-access reading.
 */
public class FLReader {

	public FileImageInputStream openFileImageInput(File file) throws IOException {
		return new FileImageInputStream(file);
	}
}

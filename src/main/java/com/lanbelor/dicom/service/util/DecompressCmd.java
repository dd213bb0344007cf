/*
 * Turns encapsulated DICOM pixel data into native pixel bytes on a stream. The constructor reads
 * the image geometry from the dataset and rewrites its color attributes to match the output.
 * decompress then consumes the parser's items, groups them into frames and decodes each frame,
 * either with the built-in RLE decoder or with the first matching ImageIO reader, under a shared
 * semaphore. getPixelDataLength equals the byte count decompress writes.
 */
package com.lanbelor.dicom.service.util;

import EDU.oswego.cs.dl.util.concurrent.Semaphore;

import java.awt.image.Raster;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.dcm4che.data.Dataset;
import org.dcm4che.data.DcmParser;

/**
 * Decompresses encapsulated pixel data into native pixels while a file is sent. The parser stands
 * just after the header of (7FE0,0010) with undefined length; decompress reads the fragments, up
 * to and including the sequence delimiter, and writes the native pixels. RLE is decoded here,
 * every other syntax (JPEG, JPEG-LS, JPEG 2000) by the ImageIO readers on the class path.
 */
public class DecompressCmd {

	private static final String RLE = "1.2.840.10008.1.2.5";

	private Dataset ds;
	private DcmParser parser;
	private String tsUID;
	private int rows, columns, samples, bitsAllocated, frames;

	public DecompressCmd(Dataset ds, DcmParser parser) throws IOException {
		this.ds = ds;
		this.parser = parser;
		// Without file meta info the syntax is null, which never matches RLE, so such data goes to
		// ImageIO.
		this.tsUID = ds.getFileMetaInfo() == null ? null : ds.getFileMetaInfo().getTransferSyntaxUID();
		// Reads Rows, Columns, Samples per Pixel, Bits Allocated and Number of Frames, defaulting
		// to 1 sample, 8 bits and 1 frame when absent.
		rows = ds.getInt(0x00280010, 0);
		columns = ds.getInt(0x00280011, 0);
		samples = ds.getInt(0x00280002, 1);
		bitsAllocated = ds.getInt(0x00280100, 8);
		frames = ds.getInt(0x00280008, 1);
		if (rows == 0 || columns == 0)
			throw new IOException("DecompressCmd: Rows or Columns missing");
		// the decoders hand out color as RGB pixels, one pixel after the other
		if (samples > 1) {
			// RLE output keeps the stored photometric interpretation; both paths write samples
			// interleaved per pixel, hence planar configuration 0.
			if (!RLE.equals(tsUID))
				ds.putXX(0x00280004, "RGB");
			ds.putUS(0x00280006, 0);
		}
	}

	/** The byte length of the native pixel data. */
	public int getPixelDataLength() {
		// Example: 512 rows, 512 columns, 1 sample, 16 bits and 2 frames give 512*512*1*2*2 =
		// 1048576 bytes.
		return rows * columns * samples * (bitsAllocated / 8) * frames;
	}

	public void decompress(ByteOrder byteOrder, OutputStream out, Semaphore codecSemaphore) throws Exception {
		ArrayList fragments = new ArrayList();
		// the first item is the basic offset table
		boolean offsetTable = true;
		// Collects items until the first header that is not an item, which is the sequence
		// delimiter; each item's value is read whole into memory.
		while (parser.parseHeader() == 0xFFFEE000) {
			byte[] b = new byte[parser.getReadLength()];
			parser.readFully(b);
			if (!offsetTable)
				fragments.add(b);
			offsetTable = false;
		}
		ArrayList frameData = new ArrayList();
		// One fragment per frame is used as is, and a single frame split over several fragments is
		// joined, e.g. 1 frame in 3 fragments becomes one array; any other count is rejected.
		if (fragments.size() == frames)
			frameData = fragments;
		else if (frames == 1) {
			ByteArrayOutputStream all = new ByteArrayOutputStream();
			for (int i = 0; i < fragments.size(); i++)
				all.write((byte[]) fragments.get(i));
			frameData.add(all.toByteArray());
		} else
			throw new IOException("DecompressCmd: " + fragments.size() + " fragments for " + frames + " frames");

		// All frames are decoded while holding one permit, which is released even on failure, so
		// the semaphore the caller shares bounds concurrent decodes.
		codecSemaphore.acquire();
		try {
			for (int i = 0; i < frameData.size(); i++) {
				byte[] frame = (byte[]) frameData.get(i);
				if (RLE.equals(tsUID))
					writeRle(frame, byteOrder, out);
				else
					writeRaster(read(frame), byteOrder, out);
			}
		} finally {
			codecSemaphore.release();
		}
	}

	private Raster read(byte[] frame) throws IOException {
		// ImageIO picks the reader from the data itself, not from tsUID, which only appears in the
		// error text.
		ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(frame));
		Iterator it = ImageIO.getImageReaders(iis);
		if (!it.hasNext())
			throw new IOException("DecompressCmd: no ImageIO reader for transfer syntax " + tsUID);
		ImageReader reader = (ImageReader) it.next();
		try {
			reader.setInput(iis);
			// Only the first image of the stream is read; the reader is disposed whatever happens.
			return reader.read(0).getRaster();
		} finally {
			reader.dispose();
		}
	}

	private void writeRaster(Raster r, ByteOrder byteOrder, OutputStream out) throws IOException {
		int bytes = bitsAllocated / 8;
		// One row buffer is reused for every row and written whole, with the samples of a pixel
		// side by side.
		byte[] line = new byte[columns * samples * bytes];
		for (int y = 0; y < rows; y++) {
			int p = 0;
			for (int x = 0; x < columns; x++)
				for (int s = 0; s < samples; s++)
					p = put(line, p, r.getSample(x, y, s), bytes, byteOrder);
			out.write(line);
		}
	}

	/**
	 * Writes the value's low one or two bytes and returns the next position; e.g. 0x1234 in two
	 * bytes gives 34 12 little endian and 12 34 big endian.
	 */
	private static int put(byte[] b, int p, int v, int bytes, ByteOrder byteOrder) {
		if (bytes == 1) {
			b[p] = (byte) v;
		} else if (byteOrder == ByteOrder.LITTLE_ENDIAN) {
			b[p] = (byte) v;
			b[p + 1] = (byte) (v >> 8);
		} else {
			b[p] = (byte) (v >> 8);
			b[p + 1] = (byte) v;
		}
		return p + bytes;
	}

	/**
	 * RLE (PS3.5 annex G): a header of 16 little endian longs (segment count, segment offsets),
	 * one PackBits segment per byte plane, most significant byte first, sample by sample.
	 */
	private void writeRle(byte[] frame, ByteOrder byteOrder, OutputStream out) throws IOException {
		int segments = le32(frame, 0);
		int bytes = bitsAllocated / 8;
		int pixels = rows * columns;
		// E.g. 8-bit RGB needs 3 segments and 16-bit monochrome needs 2; a mismatch ends decoding
		// with an IOException.
		if (segments != samples * bytes)
			throw new IOException("DecompressCmd: " + segments + " RLE segments for " + samples + " samples");
		byte[] pix = new byte[pixels * samples * bytes];
		for (int seg = 0; seg < segments; seg++) {
			int start = le32(frame, 4 + seg * 4);
			// A segment ends where the next one begins; the last one runs to the end of the
			// fragment data.
			int end = seg + 1 < segments ? le32(frame, 8 + seg * 4) : frame.length;
			int sample = seg / bytes, msbIndex = seg % bytes;
			// byte position within a native value: the most significant byte comes first for big endian
			int byteIndex = byteOrder == ByteOrder.BIG_ENDIAN ? msbIndex : bytes - 1 - msbIndex;
			int n = 0, i = start;
			// Stops at the segment end or once every pixel has this byte, so surplus data is
			// ignored.
			while (i < end && n < pixels) {
				// Java bytes are signed, so the control byte already lies in -128..127 as PackBits
				// needs.
				int c = frame[i++];
				if (c >= 0) {
					// A control of 0..127 copies the next c+1 bytes literally.
					for (int k = 0; k <= c && n < pixels; k++)
						pix[(n++ * samples + sample) * bytes + byteIndex] = frame[i++];
				} else if (c != -128) {
					byte v = frame[i++];
					for (int k = 0; k < 1 - c && n < pixels; k++)
						pix[(n++ * samples + sample) * bytes + byteIndex] = v;
				}
			}
		}
		out.write(pix);
	}

	private static int le32(byte[] b, int off) {
		// Assembles four bytes least significant first; e.g. 03 00 00 00 gives 3.
		return (b[off] & 0xff) | (b[off + 1] & 0xff) << 8 | (b[off + 2] & 0xff) << 16 | (b[off + 3] & 0xff) << 24;
	}
}

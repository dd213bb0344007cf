/*
 * Turns image bytes into a JPEG icon of a fixed size. The stream method reads everything into
 * memory and takes the DICOM path when the DICM marker is found, otherwise it lets ImageIO decode
 * the bytes. It then draws the image with bilinear scaling onto an RGB canvas. The DICOM path
 * walks the elements up to the pixel data, collecting the transfer syntax and image geometry on
 * the way. It then either hands one encapsulated fragment to ImageIO or builds the frame from raw
 * samples. The file method names the icon after its parameters and keeps it beside the source.
 */
package com.melvitro.token.session;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import javax.imageio.ImageIO;

/**
 * Makes JPEG icons of images: a DICOM Part 10 object (little endian, its pixel data uncompressed
 * grey or RGB, or encapsulated in a format ImageIO reads, such as JPEG) or a plain image, one frame
 * of it scaled to the icon's size.
 */
public class IconCreator
{
	//---
	public void createIcon(InputStream in, OutputStream out, int rows, int columns, int frame) throws IOException
	{
		byte[] bytes = in.readAllBytes();
		// ImageIO.read returns null for a format it has no reader for, and the encapsulated DICOM
		// path can return null the same way; both cases end in the exception below.
		BufferedImage img = isDicom(bytes) ? readDicom(bytes, frame) : ImageIO.read(new ByteArrayInputStream(bytes));
		if (img == null)
		{
			throw new IOException("no image to make an icon of");
		}
		// rows is the height and columns the width; the image is stretched to fill them, so its
		// aspect ratio is not kept.
		BufferedImage icon = new BufferedImage(columns, rows, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = icon.createGraphics();
		g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
		g.drawImage(img, 0, 0, columns, rows, null);
		g.dispose();
		ImageIO.write(icon, "jpeg", out);
		out.flush();
	}

	/**
	 * The icon of the image file of that name in the folder: kept beside it as
	 * "&lt;name&gt;_&lt;rows&gt;x&lt;columns&gt;_&lt;frame&gt;.jpg" and made only once when cached, else made anew
	 * as "... .jpg.flush", which the caller deletes when it is done with it.
	 */
	public File createIcon(File dir, int rows, int columns, String fileName, int frame, boolean cached) throws IOException
	{
		// Example: file ct1 with 64 rows, 128 columns, frame 0 and cached false gives
		// ct1_64x128_0.jpg.flush.
		File icon = new File(dir, fileName + "_" + rows + "x" + columns + "_" + frame + ".jpg" + (cached ? "" : ".flush"));
		if (cached && icon.exists())
		{
			return icon;
		}
		// done turns true only after both streams have closed without error. Otherwise the partial
		// file is deleted, so a later cached call never returns a half-written icon.
		boolean done = false;
		try
		{
			try (InputStream in = new FileInputStream(new File(dir, fileName)); OutputStream out = new FileOutputStream(icon))
			{
				createIcon(in, out, rows, columns, frame);
			}
			done = true;
		}
		finally
		{
			if (!done)
			{
				icon.delete();
			}
		}
		return icon;
	}

	//---
	private static boolean isDicom(byte[] b)
	{
		// A Part 10 file has a 128-byte preamble followed by the four letters DICM; the length
		// test keeps that read inside the array.
		return b.length > 132 && new String(b, 128, 4, StandardCharsets.US_ASCII).equals("DICM");
	}

	/**
	 * Reads the elements up to the pixel data: group 2 explicit VR, the data set as its transfer
	 * syntax says (implicit VR only for 1.2.840.10008.1.2).
	 */
	private static BufferedImage readDicom(byte[] b, int frame) throws IOException
	{
		ByteBuffer buf = ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
		// Reading starts right after the marker, at the first group 2 element.
		buf.position(132);
		String ts = "";
		int rows = 0, cols = 0, bits = 8, samples = 1;
		while (buf.remaining() >= 8)
		{
			int group = buf.getShort() & 0xffff;
			int element = buf.getShort() & 0xffff;
			// ts stays empty until (0002,0010) has been read, so group 2 and everything before the
			// transfer syntax is read as explicit VR. Only the implicit little endian UID switches
			// to implicit.
			boolean explicit = group == 2 || !ts.equals("1.2.840.10008.1.2");
			long len;
			if (explicit)
			{
				String vr = new String(new byte[] { buf.get(), buf.get() }, StandardCharsets.US_ASCII);
				// These VRs have two reserved bytes and a four-byte length; all other explicit VRs
				// have a two-byte length.
				if (vr.equals("OB") || vr.equals("OW") || vr.equals("OF") || vr.equals("SQ") || vr.equals("UT") || vr.equals("UN"))
				{
					buf.getShort();
					len = buf.getInt() & 0xffffffffL;
				}
				else
				{
					len = buf.getShort() & 0xffff;
				}
			}
			else
			{
				len = buf.getInt() & 0xffffffffL;
			}
			int tag = (group << 16) | element;
			if (tag == 0x7FE00010)
			{
				// An undefined length on the pixel data means its value is a sequence of
				// encapsulated fragments.
				if (len == 0xffffffffL)
				{
					return ImageIO.read(new ByteArrayInputStream(fragment(buf, frame)));
				}
				return raw(buf, rows, cols, bits, samples, frame);
			}
			// Any other undefined length, such as a sequence, can't be skipped without walking its
			// items, so reading stops here.
			if (len == 0xffffffffL)
			{
				throw new IOException("undefined length element " + Integer.toHexString(tag) + " before the pixel data");
			}
			int start = buf.position();
			// UIDs are padded to an even length, which is why the trim and the removal of nulls
			// are needed before the comparison above.
			if (tag == 0x00020010)
				ts = new String(b, start, (int) len, StandardCharsets.US_ASCII).trim().replace("\0", "");
			else if (tag == 0x00280002)
				samples = buf.getShort(start) & 0xffff;
			else if (tag == 0x00280010)
				rows = buf.getShort(start) & 0xffff;
			else if (tag == 0x00280011)
				cols = buf.getShort(start) & 0xffff;
			else if (tag == 0x00280100)
				bits = buf.getShort(start) & 0xffff;
			// Every element, used or not, is skipped by its length so the next tag is read from
			// the right place.
			buf.position(start + (int) len);
		}
		throw new IOException("no pixel data");
	}

	/**
	 * The frame of encapsulated pixel data: the items after the offset table, one per frame.
	 */
	private static byte[] fragment(ByteBuffer buf, int frame) throws IOException
	{
		// item starts at -1 so that the first item, the basic offset table, is passed over.
		// Example: frame 1 skips the table and fragment 0 and returns the third item.
		for (int item = -1; buf.remaining() >= 8; item++)
		{
			int tag = buf.getInt();
			int len = buf.getInt();
			if (tag != 0xE000FFFE)
			{
				// The sequence delimiter, or any other tag, ends the search.
				break;
			}
			if (item == frame)
			{
				byte[] f = new byte[len];
				buf.get(f);
				return f;
			}
			buf.position(buf.position() + len);
		}
		throw new IOException("no frame " + frame);
	}

	/**
	 * An uncompressed frame: 8 or 16 bit grey (scaled by its own range) or 8 bit RGB.
	 */
	private static BufferedImage raw(ByteBuffer buf, int rows, int cols, int bits, int samples, int frame)
	{
		int pixels = rows * cols;
		// Skips the earlier frames: frame 2 of a 512x512 image with one 16-bit sample starts 2 *
		// 262144 * 1 * 2 = 1048576 bytes into the value.
		buf.position(buf.position() + frame * pixels * samples * (bits / 8));
		BufferedImage img = new BufferedImage(cols, rows, BufferedImage.TYPE_INT_RGB);
		if (samples == 3)
		{
			for (int i = 0; i < pixels; i++)
				img.setRGB(i % cols, i / cols, ((buf.get() & 0xff) << 16) | ((buf.get() & 0xff) << 8) | (buf.get() & 0xff));
			return img;
		}
		int[] v = new int[pixels];
		int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
		for (int i = 0; i < pixels; i++)
		{
			// Any bit depth other than 16 is read as one byte per sample.
			v[i] = bits == 16 ? buf.getShort() & 0xffff : buf.get() & 0xff;
			min = Math.min(min, v[i]);
			max = Math.max(max, v[i]);
		}
		for (int i = 0; i < pixels; i++)
		{
			// Stretches the frame's own range to 0..255: with min 100 and max 1100, the value 600
			// becomes 500 * 255 / 1000 = 127. A flat frame comes out black.
			int grey = max == min ? 0 : (v[i] - min) * 255 / (max - min);
			img.setRGB(i % cols, i / cols, (grey << 16) | (grey << 8) | grey);
		}
		return img;
	}
}

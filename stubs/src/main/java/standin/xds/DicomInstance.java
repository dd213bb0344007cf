/*
 * Part of the STAND-IN for the XDS registry and repository (see XdsStandIn): a DICOM Part 10
 * instance its imaging document source (RAD-69) and WADO server keep, read as far as they need it
 * (study and series UIDs, the image attributes and the pixel data of the top level data set, in
 * explicit or implicit VR little endian), and its first frame rendered as a JPEG.
 */
package standin.xds;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

final class DicomInstance
{
	static final int					STUDY_UID	= 0x0020000D, SERIES_UID = 0x0020000E;
	private static final int			PIXEL_DATA	= 0x7FE00010;
	private static final Set<String>	LONG_VRS	= Set.of("OB", "OD", "OF", "OL", "OV", "OW", "SQ", "SV", "UC", "UN", "UR", "UT", "UV");

	private final Map<Integer, byte[]>	_values		= new HashMap<Integer, byte[]>();
	private boolean						_encapsulated;

	DicomInstance(byte[] file) throws IOException
	{
		if (file.length < 132 || !"DICM".equals(new String(file, 128, 4, StandardCharsets.US_ASCII)))
			throw new IOException("not a DICOM Part 10 file");
		try
		{
			_read(ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN), 132, true);
		}
		catch (RuntimeException e)
		{
			throw new IOException("DICOM data set not read: " + e, e);
		}
	}

	/** A text value (trailing blanks and NUL taken off), null when the instance has none. */
	String string(int tag)
	{
		byte[] v = _values.get(tag);
		return v == null ? null : new String(v, StandardCharsets.US_ASCII).replaceAll("[\\s\\x00]+$", "");
	}

	private int _us(int tag, int def)
	{
		byte[] v = _values.get(tag);
		return v == null ? def : (v[0] & 0xff) | (v[1] & 0xff) << 8;
	}

	/**
	 * Reads the elements from pos up to the end, or up to the item or sequence delimitation that
	 * closes a nested item; the values of the top level are kept. Gives the position after it.
	 */
	private int _read(ByteBuffer b, int pos, boolean top)
	{
		while (pos + 8 <= b.limit())
		{
			int tag = (b.getShort(pos) & 0xffff) << 16 | (b.getShort(pos + 2) & 0xffff);
			if (tag == 0xFFFEE00D || tag == 0xFFFEE0DD)
				return pos + 8;
			int len, header = 8;
			if (tag >>> 16 == 0xFFFE)
				len = b.getInt(pos + 4);
			else if (tag >>> 16 == 2 || !"1.2.840.10008.1.2".equals(string(0x00020010)))
			{
				String vr = new String(new byte[] { b.get(pos + 4), b.get(pos + 5) }, StandardCharsets.US_ASCII);
				if (LONG_VRS.contains(vr))
				{
					len = b.getInt(pos + 8);
					header = 12;
				}
				else
					len = b.getShort(pos + 6) & 0xffff;
			}
			else
				len = b.getInt(pos + 4);
			pos += header;
			if (len == -1 && top && tag == PIXEL_DATA)
			{
				_encapsulated = true;
				return b.limit();
			}
			if (len == -1)
				pos = _read(b, pos, false);
			else
			{
				if (top)
				{
					byte[] v = new byte[len];
					b.get(pos, v);
					_values.put(tag, v);
				}
				pos += len;
			}
		}
		return pos;
	}

	/**
	 * The first frame (grey of 8 or 16 bits, or RGB) as a JPEG of the given rows and columns (the
	 * instance's where not given, keeping its aspect where one is).
	 */
	byte[] jpeg(int rows, int columns) throws IOException
	{
		int r = _us(0x00280010, 0), c = _us(0x00280011, 0), samples = _us(0x00280002, 1), bits = _us(0x00280100, 8);
		byte[] px = _values.get(PIXEL_DATA);
		// Photometric interpretation, planar configuration and pixel representation are not read.
		// A MONOCHROME1 image comes out inverted, planar RGB comes out with scrambled colours, and
		// 16-bit grey is scaled by its maximum rather than by the window centre and width that
		// DICOM defines for display.
		if (_encapsulated || px == null || r == 0 || c == 0 || !(samples == 1 || samples == 3) || !(bits == 8 || bits == 16))
			throw new IOException("only uncompressed grey (8 or 16 bits) or RGB pixel data is rendered");
		BufferedImage img = new BufferedImage(c, r, samples == 3 ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_BYTE_GRAY);
		ByteBuffer b = ByteBuffer.wrap(px).order(ByteOrder.LITTLE_ENDIAN);
		int max = 1;
		for (int i = 0; bits == 16 && i < r * c; i++)
			max = Math.max(max, b.getShort(2 * i) & 0xffff);
		for (int i = 0; i < r * c; i++)
		{
			if (samples == 3)
				img.setRGB(i % c, i / c, (px[3 * i] & 0xff) << 16 | (px[3 * i + 1] & 0xff) << 8 | (px[3 * i + 2] & 0xff));
			else
				img.getRaster().setSample(i % c, i / c, 0, bits == 16 ? (b.getShort(2 * i) & 0xffff) * 255 / max : px[i] & 0xff);
		}
		int h = rows > 0 ? rows : columns > 0 ? r * columns / c : r, w = columns > 0 ? columns : rows > 0 ? c * rows / r : c;
		BufferedImage out = new BufferedImage(w, h, img.getType());
		Graphics2D g = out.createGraphics();
		g.drawImage(img, 0, 0, w, h, null);
		g.dispose();
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		ImageIO.write(out, "jpeg", jpeg);
		return jpeg.toByteArray();
	}
}

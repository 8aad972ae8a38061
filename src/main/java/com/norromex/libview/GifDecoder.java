package com.norromex.libview;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * GIF解码（纯Java的LZW解码），帧合成为ARGB像素
 */
public class GifDecoder {
	public static final int STATUS_OK = 0;
	public static final int STATUS_FORMAT_ERROR = 1;

	public static class GifFrame {
		public int[] pixels;
		/** 帧延时（毫秒） */
		public int delay;
		Bitmap bitmap;
	}

	private byte[] data;
	private int pos;
	private int width;
	private int height;
	private int[] globalTable;
	private List<GifFrame> frames = new ArrayList<GifFrame>();
	private int frameIndex = 0;

	// graphic control extension of the next image
	private int dispose = 0;
	private boolean transparency = false;
	private int transIndex = 0;
	private int delay = 0;

	public static boolean isGif(byte[] data) {
		if (data == null || data.length < 6)
			return false;
		String id = new String(data, 0, 6);
		return id.equals("GIF87a") || id.equals("GIF89a");
	}

	public int read(byte[] data) {
		this.data = data;
		frames.clear();
		frameIndex = 0;
		if (!isGif(data))
			return STATUS_FORMAT_ERROR;
		try {
			pos = 6;
			width = readShort();
			height = readShort();
			int packed = readByte();
			readByte(); // background color index
			readByte(); // pixel aspect ratio
			if ((packed & 0x80) != 0)
				globalTable = readColorTable(2 << (packed & 7));
			int[] canvas = new int[width * height];
			boolean done = false;
			while (!done && pos < data.length) {
				int code = readByte();
				if (code == 0x2C) {
					canvas = readImage(canvas);
				} else if (code == 0x21) {
					int label = readByte();
					if (label == 0xF9) {
						readByte(); // block size
						int p = readByte();
						dispose = (p >> 2) & 7;
						transparency = (p & 1) != 0;
						delay = readShort() * 10;
						transIndex = readByte();
						readByte(); // terminator
					} else {
						skipBlocks();
					}
				} else {
					done = true; // trailer 0x3B or unknown
				}
			}
		} catch (IndexOutOfBoundsException e) {
			// truncated file: keep the frames read so far
		}
		return frames.isEmpty() ? STATUS_FORMAT_ERROR : STATUS_OK;
	}

	public GifFrame getCurrentFrame() {
		return frames.isEmpty() ? null : frames.get(frameIndex);
	}

	public void nextFrame() {
		if (!frames.isEmpty())
			frameIndex = (frameIndex + 1) % frames.size();
	}

	public Bitmap getFrameBitmap() {
		GifFrame frame = getCurrentFrame();
		if (frame == null)
			return null;
		if (frame.bitmap == null)
			frame.bitmap = Bitmap.createBitmap(frame.pixels, width, height, Bitmap.Config.ARGB_8888);
		return frame.bitmap;
	}

	private int[] readImage(int[] canvas) {
		int ix = readShort(), iy = readShort(), iw = readShort(), ih = readShort();
		int packed = readByte();
		boolean interlace = (packed & 0x40) != 0;
		int[] table = (packed & 0x80) != 0 ? readColorTable(2 << (packed & 7)) : globalTable;
		byte[] indices = decodeLzw(readByte(), iw * ih);

		int[] previous = canvas.clone();
		int[] pixels = canvas.clone();
		int[] rows = interlace ? interlacedRows(ih) : null;
		for (int i = 0; i < ih; i++) {
			int y = iy + (rows != null ? rows[i] : i);
			if (y >= height)
				continue;
			for (int j = 0; j < iw; j++) {
				int x = ix + j;
				int index = indices[i * iw + j] & 0xff;
				if (x >= width || (transparency && index == transIndex) || table == null || index >= table.length)
					continue;
				pixels[y * width + x] = table[index];
			}
		}
		GifFrame frame = new GifFrame();
		frame.pixels = pixels;
		frame.delay = delay;
		frames.add(frame);

		// what the next frame is drawn over
		int[] next = pixels.clone();
		if (dispose == 2) {
			for (int y = iy; y < Math.min(iy + ih, height); y++)
				for (int x = ix; x < Math.min(ix + iw, width); x++)
					next[y * width + x] = 0;
		} else if (dispose == 3) {
			next = previous;
		}
		dispose = 0;
		transparency = false;
		delay = 0;
		return next;
	}

	/** 交错存储时第i行对应的图像行 */
	private static int[] interlacedRows(int h) {
		int[] rows = new int[h];
		int n = 0;
		int[] start = { 0, 4, 2, 1 };
		int[] step = { 8, 8, 4, 2 };
		for (int pass = 0; pass < 4; pass++)
			for (int y = start[pass]; y < h; y += step[pass])
				rows[n++] = y;
		return rows;
	}

	private byte[] decodeLzw(int minCodeSize, int pixelCount) {
		byte[] block = readBlocks();
		byte[] out = new byte[pixelCount];
		int clear = 1 << minCodeSize;
		int end = clear + 1;
		int codeSize = minCodeSize + 1;
		int next = clear + 2;
		int old = -1;
		int first = 0;
		int[] prefix = new int[4096];
		byte[] suffix = new byte[4096];
		byte[] stack = new byte[4097];
		for (int i = 0; i < clear; i++)
			suffix[i] = (byte) i;

		int datum = 0, bits = 0, bp = 0, n = 0;
		while (n < pixelCount) {
			while (bits < codeSize) {
				if (bp >= block.length)
					return out;
				datum |= (block[bp++] & 0xff) << bits;
				bits += 8;
			}
			int code = datum & ((1 << codeSize) - 1);
			datum >>= codeSize;
			bits -= codeSize;

			if (code == clear) {
				codeSize = minCodeSize + 1;
				next = clear + 2;
				old = -1;
				continue;
			}
			if (code == end)
				break;
			if (old == -1) {
				out[n++] = suffix[code];
				old = code;
				first = code;
				continue;
			}
			int in = code;
			int sp = 0;
			if (code >= next) {
				stack[sp++] = (byte) first;
				code = old;
			}
			while (code >= clear) {
				stack[sp++] = suffix[code];
				code = prefix[code];
			}
			first = suffix[code] & 0xff;
			stack[sp++] = (byte) first;
			if (next < 4096) {
				prefix[next] = old;
				suffix[next] = (byte) first;
				next++;
				if (next == (1 << codeSize) && codeSize < 12)
					codeSize++;
			}
			old = in;
			while (sp > 0 && n < pixelCount)
				out[n++] = stack[--sp];
		}
		return out;
	}

	private int[] readColorTable(int size) {
		int[] table = new int[size];
		for (int i = 0; i < size; i++)
			table[i] = 0xff000000 | (readByte() << 16) | (readByte() << 8) | readByte();
		return table;
	}

	private byte[] readBlocks() {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		int size;
		while ((size = readByte()) > 0) {
			bytes.write(data, pos, size);
			pos += size;
		}
		return bytes.toByteArray();
	}

	private void skipBlocks() {
		int size;
		while ((size = readByte()) > 0)
			pos += size;
	}

	private int readByte() {
		return data[pos++] & 0xff;
	}

	private int readShort() {
		return readByte() | (readByte() << 8);
	}
}

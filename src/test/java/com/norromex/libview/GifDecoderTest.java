package com.norromex.libview;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

import org.junit.Test;

public class GifDecoderTest {

	/** a 64x48 GIF of scattered palette colours, long enough to fill the LZW table and reset it */
	static byte[] gif(boolean interlaced) throws Exception {
		BufferedImage img = new BufferedImage(64, 48, BufferedImage.TYPE_BYTE_INDEXED);
		Random random = new Random(7);
		for (int y = 0; y < 48; y++)
			for (int x = 0; x < 64; x++)
				img.setRGB(x, y, random.nextInt(4) == 0 ? random.nextInt(0xffffff) : 0x336699);
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setProgressiveMode(interlaced ? ImageWriteParam.MODE_DEFAULT : ImageWriteParam.MODE_DISABLED);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		MemoryCacheImageOutputStream stream = new MemoryCacheImageOutputStream(out);
		writer.setOutput(stream);
		writer.write(null, new IIOImage(img, null, null), param);
		stream.close();
		return out.toByteArray();
	}

	@Test
	public void decodesPixelsAsImageIOReadsThem() throws Exception {
		for (boolean interlaced : new boolean[] { false, true }) {
			byte[] data = gif(interlaced);
			BufferedImage expected = ImageIO.read(new ByteArrayInputStream(data));
			GifDecoder decoder = new GifDecoder();
			assertEquals(GifDecoder.STATUS_OK, decoder.read(data));
			assertArrayEquals(expected.getRGB(0, 0, 64, 48, null, 0, 64), decoder.getCurrentFrame().pixels);
		}
	}

	@Test
	public void rejectsWhatIsNotGif() throws Exception {
		BufferedImage img = new BufferedImage(4, 4, BufferedImage.TYPE_INT_ARGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		assertFalse(GifDecoder.isGif(png.toByteArray()));
		assertEquals(GifDecoder.STATUS_FORMAT_ERROR, new GifDecoder().read(png.toByteArray()));
		assertEquals(null, new GifDecoder().getCurrentFrame());
	}
}

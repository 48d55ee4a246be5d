/*
 * Loads the frames of a sprite sheet and draws them with a given anchor and transform. A leading
 * format byte chooses the layout: 1 stores one byte per pixel and maps it through a fixed
 * 256-color table into RGB images; 2 keeps 4-bit palette indices packed two per byte and decodes
 * them at every draw into one buffer shared by all sheets; 4 holds encoded images built with
 * Image.createImage. A name without ".ibs" loads a single ".sbi" image as a one-frame format 4
 * sheet.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
	private static final int[] colorTable;
	private static int[] pixelBuffer;
	private int format;
	private int frameCount;
	private Image[] images = null;
	private byte[][] frameData = null;
	private short[] widths = null;
	private short[] heights = null;
	private int[] palette = null;
	private int[] paletteBuffer = null;

	static {
		// Index bits are r, g, b as 3, 3 and 2 bits, so index = r*32 + g*4 + b. Index 255 gives
		// opaque white, while r 6, g 0, b 0 (index 192) maps to 0, a fully transparent pixel.
		colorTable = new int[256];
		int idx = 0;
		for (int r = 0; r < 8; ++r) {
			for (int g = 0; g < 8; ++g) {
				for (int b = 0; b < 4; ++b) {
					colorTable[idx++] = (r == 6) && (g == 0) && (b == 0) ? 0 : (((255 << 24) | (((r * 255) / 7) << 16) | (((g * 255) / 7) << 8) | ((b * 255) / 3)));
				}
			}
		}
	}

	/**
	 * The buffer only grows and is static, so it must fit the largest format 2 frame of any loaded
	 * sheet.
	 */
	private static void ensureBuffer(int size) {
		if ((pixelBuffer == null) || (size > pixelBuffer.length)) {
			pixelBuffer = new int[size];
		}
	}

	public SpriteSheet(String name) throws Exception {
		if (name.endsWith(".ibs")) {
			DataInputStream stream = MidiPlayer.openResource(name);
			read(stream);
			stream.close();
		} else {
			format = 4;
			frameCount = 1;
			images = new Image[1];
			images[0] = Image.createImage("/" + name + ".sbi");
			widths = new short[frameCount];
			widths[0] = (short) images[0].getWidth();
			heights = new short[frameCount];
			heights[0] = (short) images[0].getHeight();
		}
	}

	public SpriteSheet(DataInputStream stream) throws Exception {
		read(stream);
	}

	private void read(DataInputStream stream) throws Exception {
		format = stream.readByte();
		frameCount = stream.readShort();
		widths = new short[frameCount];
		heights = new short[frameCount];
		switch (format) {
		case 1:
			for (int i = 0; i < frameCount; ++i) {
				widths[i] = stream.readShort();
				heights[i] = stream.readShort();
			}
			images = new Image[frameCount];
			byte[] data;
			int[] pixels;
			for (int i = 0; i < frameCount; ++i) {
				pixels = new int[(data = new byte[widths[i] * heights[i]]).length];
				stream.readFully(data);
				for (int k = data.length; --k >= 0;) {
					pixels[k] = colorTable[data[k] & 0xFF];
				}
				images[i] = Image.createRGBImage(pixels, widths[i], heights[i], true);
			}
			break;
		case 2:
			byte[] paletteData = new byte[16];
			paletteBuffer = new int[paletteData.length];
			stream.readFully(paletteData);
			for (int i = paletteBuffer.length, j; --i >= 0; paletteBuffer[i] = colorTable[j & 0xFF]) {
				j = paletteData[i];
			}
			setPalette(paletteBuffer);
			for (int i = 0; i < frameCount; ++i) {
				widths[i] = stream.readShort();
				heights[i] = stream.readShort();
			}
			frameData = new byte[frameCount][];
			int maxSize = 0;
			for (int i = 0, size; i < frameCount; ++i) {
				// Packed bytes are rounded up and then doubled, the count draw writes. A 5 by 3
				// frame has 15 pixels, 8 bytes, so it needs 16 entries.
				if (((size = widths[i] * heights[i]) / 2 + (size % 2 != 0 ? 1 : 0)) * 2 > maxSize) {
					maxSize = ((size = widths[i] * heights[i]) / 2 + (size % 2 != 0 ? 1 : 0)) * 2;
				}
				stream.readFully(frameData[i] = new byte[(size / 2) + (size % 2 != 0 ? 1 : 0)]);
			}
			ensureBuffer(maxSize);
			break;
		case 4:
			int[] sizes = new int[frameCount];
			for (int i = 0; i < frameCount; ++i) {
				sizes[i] = stream.readShort();
			}
			images = new Image[frameCount];
			for (int i = 0, len; i < frameCount; ++i) {
				len = sizes[i];
				data = new byte[len];
				stream.readFully(data);
				images[i] = Image.createImage(data, 0, data.length);
				widths[i] = (short) images[i].getWidth();
				heights[i] = (short) images[i].getHeight();
			}
		}
	}

	public final void setPalette(int[] pal) {
		if (format == 2) {
			// Only format 2 uses a palette; draw reads it each time, so a new palette recolors the
			// same packed frames.
			palette = new int[16];
			for (int i = pal.length; --i >= 0; palette[i] = pal[i]) {
			}
		}
	}

	public final int getFrameCount() {
		return frameCount;
	}

	public final int getWidth(int index) {
		return widths[index];
	}

	public final int getHeight(int index) {
		return heights[index];
	}

	public final void draw(Graphics g, int index, int x, int y, int anchor, int transform) {
		Image img;
		if (format == 2) {
			byte[] data = frameData[index];
			int[] buffer = pixelBuffer;
			int p = data.length;
			int idx = p * 2, b;
			// Going backwards, each byte fills two slots: the high nibble first and the low nibble
			// second. A padding nibble in an odd-sized frame falls past width*height and is not
			// used.
			for (int i = p; --i >= 0;) {
				b = data[i];
				buffer[--idx] = palette[(b & 0x0F)];
				buffer[--idx] = palette[((b >> 4) & 0x0F)];
			}
			img = Image.createRGBImage(buffer, widths[index], heights[index], true);
		} else {
			img = images[index];
		}
		if (transform == 0) {
			g.drawImage(img, x, y, anchor);
		} else {
			// A nonzero transform draws the whole frame through drawRegion, so frames can be
			// rotated or mirrored without extra images.
			g.drawRegion(img, 0, 0, widths[index], heights[index], transform, x, y, anchor);
		}
	}
}

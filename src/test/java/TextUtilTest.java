import static org.junit.Assert.*;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** Line breaks, wrapping, and where a block of text is drawn. */
public class TextUtilTest {

	@BeforeClass
	public static void startUntilTheFontsAreLoaded() {
		Host.start("memory");
		// The language question stops painting, so that it no longer switches the font or clip.
		Screen question = Host.next();
		question.running = false;
		// A paint already under way can still switch them; the loop's next update comes after it.
		Object tick = Host.get(question, "tick");
		Host.waitFor(() -> !tick.equals(Host.get(question, "tick")));
		TextUtil.setFont("ft");
	}

	@Test
	public void wrapTextBreaksAtTildesAndAtSpacesToFitTheWidth() {
		// "aaa bbb" fits exactly and adding " ccc" does not.
		String wrapped = TextUtil.wrapText("aaa bbb ccc~~ddd", TextUtil.textWidth("aaa bbb"));
		assertEquals("aaa bbb~ccc~~ddd", wrapped);
		// The four lines are "aaa bbb", "ccc", an empty line and "ddd".
		assertEquals(4 * TextUtil.getLineHeight(), TextUtil.getTextHeight(wrapped));
		// "abcdefgh" is wider than the width but stays whole on its line.
		assertEquals("abcdefgh~x", TextUtil.wrapText("abcdefgh x", TextUtil.textWidth("abc")));
	}

	/** Rows of the 100 x 100 black image that hold ink after the text is drawn. */
	private static boolean[] inkedRows(int anchor, String text) {
		Image image = Image.createImage(100, 100);
		Graphics g = image.getGraphics();
		g.setColor(0);
		// The background is black so any pixel of white text counts as ink.
		g.fillRect(0, 0, 100, 100);
		TextUtil.drawText(g, 50, 50, anchor, text);
		int[] pixels = new int[100 * 100];
		image.getRGB(pixels, 0, 100, 0, 0, 100, 100);
		boolean[] rows = new boolean[100];
		for (int i = 0; i < pixels.length; i++) {
			// The mask drops alpha, and i / 100 is the row.
			rows[i / 100] |= (pixels[i] & 0xFFFFFF) != 0;
		}
		return rows;
	}

	@Test
	public void drawTextPlacesTheWholeBlockByItsAnchorAndClips() {
		int height = 2 * TextUtil.getLineHeight();
		boolean[] bottom = inkedRows(Graphics.HCENTER | Graphics.BOTTOM, "X~X");
		boolean[] centre = inkedRows(Graphics.HCENTER | Graphics.VCENTER, "X~X");
		for (int y = 0; y < 100; y++) {
			// A BOTTOM block lies in [50 - h, 50) and a VCENTER block in [50 - h/2, 50 + h/2).
			assertTrue("row " + y, !bottom[y] || (y >= 50 - height && y < 50));
			assertTrue("row " + y, !centre[y] || (y >= 50 - height / 2 && y < 50 + height / 2));
		}
		// Requiring ink inside the lower line keeps a blank image from passing the bounds checks.
		assertTrue(bottom[50 - height / 4] && centre[50 + height / 4]);
		// Clipping to the top half hides the lower line.
		TextUtil.setClip(0, 0, 100, 50);
		boolean[] clipped = inkedRows(Graphics.HCENTER | Graphics.VCENTER, "X~X");
		TextUtil.resetClip();
		for (int y = 50; y < 100; y++) {
			assertFalse("row " + y, clipped[y]);
		}
		// After resetClip the lower half draws again.
		assertTrue(inkedRows(Graphics.HCENTER | Graphics.VCENTER, "X~X")[50 + height / 4]);
	}
}

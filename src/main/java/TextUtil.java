import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Fonts, the strings of the current language and blocks of text whose lines are split by '~'.
 */
public final class TextUtil {
	private static Hashtable fonts = new Hashtable(); // fuentes cargadas, por nombre
	private static Font font; // fuente actual
	private static String[] strings; // textos del idioma actual
	/**
	 * A negative clipWidth means the whole screen.
	 */
	private static int clipX, clipY, clipWidth = -1, clipHeight; // recorte de drawText, ancho -1: toda la pantalla

	/**
	 * Carga una fuente: tres bytes con la cara, el estilo y el tamaño de una Font de lcdui
	 * 
	 * @param name
	 *            el nombre del recurso
	 */
	public static final void loadFont(String name) throws Exception {
		DataInputStream in = MidiPlayer.openResource(name);
		// Java evaluates the arguments left to right, so face, style and size are read in file
		// order.
		fonts.put(name, Font.getFont(in.readByte(), in.readByte(), in.readByte()));
		in.close();
	}

	public static final void setFont(String name) {
		// An unloaded name leaves font null.
		font = (Font) fonts.get(name);
	}

	/**
	 * Carga un fichero de idioma: texto UTF-8, una cadena por línea, la línea n es la cadena n
	 * 
	 * @param file
	 *            el nombre del recurso
	 */
	public static final void loadLanguage(String file) throws Exception {
		DataInputStream in = MidiPlayer.openResource(file);
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nextByte;
		while ((nextByte = in.read()) != -1) {
			buffer.write(nextByte);
		}
		in.close();
		// The bytes are decoded whole before splitting, so no multibyte character is cut at a line
		// break.
		Vector lines = split(new String(buffer.toByteArray(), "UTF-8"), '\n');
		String[] loaded = new String[lines.size()];
		for (int i = 0; i < loaded.length; i++) {
			String line = (String) lines.elementAt(i);
			// A trailing '\r' is dropped so that files with CRLF line ends give the same strings.
			loaded[i] = line.endsWith("\r") ? line.substring(0, line.length() - 1) : line;
		}
		// The strings are replaced only after the whole file is read, so a failed load keeps the
		// previous language.
		strings = loaded;
	}

	public static final String getString(int index) {
		// Index n is line n counting from 0. A final newline adds an empty last string.
		return strings[index];
	}

	public static final int textWidth(String s) {
		return font.stringWidth(s);
	}

	public static final int textHeight(String s) {
		return getTextHeight(s);
	}

	public static final int getLineHeight() {
		return font.getHeight();
	}

	/**
	 * Parte el texto en líneas que caben en el ancho dado, por los '~' y por los espacios; una
	 * palabra más ancha que el ancho queda sola en su línea
	 * 
	 * @return el texto con las líneas separadas por '~'
	 */
	public static final String wrapText(String text, int width) {
		StringBuffer out = new StringBuffer();
		Vector lines = split(text, '~');
		for (int i = 0; i < lines.size(); i++) {
			if (i > 0) {
				out.append('~');
			}
			Vector words = split((String) lines.elementAt(i), ' ');
			// split always gives at least one part, so element 0 exists and an empty line stays
			// empty.
			String line = (String) words.elementAt(0);
			for (int j = 1; j < words.size(); j++) {
				String word = (String) words.elementAt(j);
				// Words are moved to the next line but never broken, so one wide word can exceed
				// the width.
				if (font.stringWidth(line + ' ' + word) > width) {
					out.append(line).append('~');
					line = word;
				} else {
					line = line + ' ' + word;
				}
			}
			out.append(line);
		}
		return out.toString();
	}

	/** Alto del texto: número de líneas por el alto de línea */
	public static final int getTextHeight(String wrapped) {
		// The height counts '~' plus one, so "a~~b" is three lines high.
		return split(wrapped, '~').size() * getLineHeight();
	}

	/**
	 * Dibuja cada línea del texto; el ancla (HCENTER, LEFT o RIGHT con TOP, VCENTER o BOTTOM)
	 * coloca el bloque entero, recortado al rectángulo de setClip
	 */
	public static final void drawText(Graphics g, int x, int y, int anchor, String text) {
		Vector lines = split(text, '~');
		int lineHeight = getLineHeight();
		if ((anchor & Graphics.VCENTER) != 0) {
			// For two lines of 10 pixels, y moves up by 10.
			y -= lines.size() * lineHeight / 2;
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= lines.size() * lineHeight;
		}
		int oldX = g.getClipX(), oldY = g.getClipY(), oldWidth = g.getClipWidth(), oldHeight = g.getClipHeight();
		if (clipWidth < 0) {
			// The clip is replaced, not intersected with the caller's clip.
			g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
		} else {
			g.setClip(clipX, clipY, clipWidth, clipHeight);
		}
		g.setFont(font);
		g.setColor(0xFFFFFF);
		// The vertical bits are removed because the block offset is already applied, so each line
		// is anchored at its top.
		anchor = (anchor & (Graphics.LEFT | Graphics.HCENTER | Graphics.RIGHT)) | Graphics.TOP;
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), x, y + i * lineHeight, anchor);
		}
		// The caller's clip is restored.
		g.setClip(oldX, oldY, oldWidth, oldHeight);
	}

	public static final void setClip(int x, int y, int w, int h) {
		clipX = x;
		clipY = y;
		clipWidth = w;
		clipHeight = h;
	}

	public static final void resetClip() {
		clipWidth = -1;
	}

	/** Parte la cadena por el separador; dos separadores seguidos dan una parte vacía */
	private static Vector split(String s, char separator) {
		Vector parts = new Vector();
		int start = 0, end;
		while ((end = s.indexOf(separator, start)) >= 0) {
			parts.addElement(s.substring(start, end));
			start = end + 1;
		}
		parts.addElement(s.substring(start));
		return parts;
	}
}

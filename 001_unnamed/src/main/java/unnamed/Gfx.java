package unnamed;

import java.io.UnsupportedEncodingException;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * The text engine. A font is a glyph sheet (one row of glyphs in an Image) with its metrics file:
 * the first line is the glyph height, then one line per glyph, "code x width" (code is the
 * character's Unicode value, x its column in the sheet). The language header (/hdr) has one line
 * per language, fields split by tabs: the language's name, the labels of the two soft keys on the
 * language list, and the code that names its text banks (/CODE_1.txt to /CODE_3.txt). A bank has
 * one text a line, "id=text"; a '|' in a text breaks the line.
 */
public final class Gfx {

	private static Graphics graphics;

	private static String[][] header = new String[0][];

	static int language;

	private static Hashtable texts = new Hashtable();

	private static Image fontImage;

	private static int[] glyphX = new int[0];

	private static int[] glyphW = new int[0];

	private static int height = 10;

	// The gap in pixels between two glyphs. CardView.paintFramed sets it for one draw.
	private static int letterSpacing = 1;

	public static final void setGraphics(Graphics g) {
		graphics = g;
	}

	// The files are read through CardView.readResource, which finds them through the MIDlet itself
	public static final void setMidlet(MIDlet m) {
	}

	// Splits s at each sep; a line's trailing '\r' is dropped
	private static String[] split(String s, char sep) {
		int n = 1;
		for (int i = 0; i < s.length(); i++) {
			if (s.charAt(i) == sep) {
				n++;
			}
		}
		String[] out = new String[n];
		int start = 0;
		n = 0;
		for (int i = 0; i <= s.length(); i++) {
			if (i == s.length() || s.charAt(i) == sep) {
				String part = s.substring(start, i);
				out[n++] = part.endsWith("\r") ? part.substring(0, part.length() - 1) : part;
				start = i + 1;
			}
		}
		return out;
	}

	// UTF-8 text as its lines; part 004's ResourceLoader.split reads its texts with it too
	static String[] lines(byte[] data) throws UnsupportedEncodingException {
		return split(new String(data, "UTF-8"), '\n');
	}

	/** Reads the language header; returns the number of languages. */
	public static final int loadHeader(byte[] data) throws Exception {
		String[] all = lines(data);
		int n = 0;
		for (int i = 0; i < all.length; i++) {
			if (all[i].length() > 0) {
				n++;
			}
		}
		header = new String[n][];
		n = 0;
		for (int i = 0; i < all.length; i++) {
			if (all[i].length() > 0) {
				header[n++] = split(all[i], '\t');
			}
		}
		return header.length;
	}

	/** Puts field 0 (name), 1 or 2 (soft-key labels) of a language's header line into dst. */
	public static final void loadText(int lang, int field, SlotTable dst) {
		if (lang >= 0 && lang < header.length && field < header[lang].length) {
			dst.set(header[lang][field]);
		} else {
			dst.set("");
		}
	}

	public static final void selectLanguage(byte lang) {
		language = lang;
		texts = new Hashtable();
	}

	/** Adds the texts of bank 1, 2 or 3 of the selected language. */
	public static final void loadBank(int bank) throws Exception {
		byte[] data = CardView.readResource("/" + header[language][3] + "_" + bank + ".txt");
		String[] all = lines(data);
		for (int i = 0; i < all.length; i++) {
			int eq = all[i].indexOf('=');
			if (eq > 0) {
				texts.put(new Integer(Integer.parseInt(all[i].substring(0, eq).trim())), new SlotTable(all[i].substring(eq + 1)));
			}
		}
	}

	/** The text with this id; copied into dst when one is given. A missing text is empty. */
	public static final SlotTable getText(int id, SlotTable dst) {
		SlotTable text = (SlotTable) texts.get(new Integer(id));
		if (text == null) {
			text = new SlotTable("");
		}
		if (dst == null) {
			return text;
		}
		dst.set(text.toString());
		return dst;
	}

	public static final Object createFont(Image image, byte[] metrics) {
		try {
			String[] all = lines(metrics);
			int[] x = new int[256];
			int[] w = new int[256];
			for (int i = 1; i < all.length; i++) {
				if (all[i].length() == 0) {
					continue;
				}
				int a = all[i].indexOf(' ');
				int b = all[i].indexOf(' ', a + 1);
				int code = Integer.parseInt(all[i].substring(0, a));
				if (code >= x.length) {
					int[] nx = new int[code + 1];
					int[] nw = new int[code + 1];
					System.arraycopy(x, 0, nx, 0, x.length);
					System.arraycopy(w, 0, nw, 0, w.length);
					x = nx;
					w = nw;
				}
				x[code] = Integer.parseInt(all[i].substring(a + 1, b));
				w[code] = Integer.parseInt(all[i].substring(b + 1).trim());
			}
			return new Object[] { image, x, w, new int[] { Integer.parseInt(all[0].trim()) } };
		} catch (Exception e) {
			return null;
		}
	}

	public static final void setFont(Object font) {
		if (font != null) {
			Object[] f = (Object[]) font;
			fontImage = (Image) f[0];
			glyphX = (int[]) f[1];
			glyphW = (int[]) f[2];
			height = ((int[]) f[3])[0];
		}
	}

	public static final int fontHeight() {
		return height;
	}

	/** The width of a character; one without a glyph takes the width of a space. */
	public static final int glyphWidth(int ch) {
		if (ch < glyphW.length && glyphW[ch] > 0) {
			return glyphW[ch];
		}
		return ' ' < glyphW.length ? glyphW[' '] : 0;
	}

	public static final int getSpacing() {
		return letterSpacing;
	}

	public static final void setSpacing(int newSpacing) {
		letterSpacing = newSpacing;
	}

	private static int width(SlotTable text, int start, int end) {
		int w = 0;
		for (int i = start; i < end; i++) {
			w += glyphWidth(text.chars[i]) + letterSpacing;
		}
		return w > 0 ? w - letterSpacing : 0;
	}

	public static final int textWidth(SlotTable text) {
		return width(text, 0, text.count);
	}

	private static void draw(SlotTable text, int start, int end, int x, int y, int anchor) {
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= width(text, start, end) >> 1;
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= width(text, start, end);
		}
		if ((anchor & (Graphics.BOTTOM | Graphics.BASELINE)) != 0) {
			y -= height;
		} else if ((anchor & Graphics.VCENTER) != 0) {
			y -= height >> 1;
		}
		for (int i = start; i < end; i++) {
			char ch = text.chars[i];
			if (fontImage != null && ch < glyphW.length && glyphW[ch] > 0) {
				graphics.drawRegion(fontImage, glyphX[ch], 0, glyphW[ch], height, 0, x, y, Graphics.TOP | Graphics.LEFT);
			}
			x += glyphWidth(ch) + letterSpacing;
		}
	}

	public static final void drawText(SlotTable text, int x, int y, int anchor) {
		draw(text, 0, text.count, x, y, anchor);
	}

	/** Draws count characters from index on, e.g. one cell of the name-entry table (text 113). */
	public static final void drawSlot(SlotTable text, int index, int count, int x, int y, int anchor) {
		if (index >= 0 && index + count <= text.count) {
			draw(text, index, index + count, x, y, anchor);
		}
	}

	/**
	 * Breaks text into lines no wider than width, at spaces and at the character sep. Element 0 of
	 * the result is the line count; line k (from 1) runs from element 2k-1 to element 2k.
	 */
	public static final short[] wrapText(SlotTable text, short[] lines, int width, short sep) {
		int n = 0;
		int start = 0;
		while (start <= text.count && 2 * n + 2 < lines.length) {
			int end = start;
			int lastSpace = -1;
			while (end < text.count && text.chars[end] != sep) {
				if (text.chars[end] == ' ') {
					lastSpace = end;
				}
				if (width(text, start, end + 1) > width && end > start) {
					if (lastSpace > start) {
						end = lastSpace;
					}
					break;
				}
				end++;
			}
			lines[2 * n + 1] = (short) start;
			lines[2 * n + 2] = (short) end;
			n++;
			if (end >= text.count) {
				break;
			}
			start = text.chars[end] == ' ' || text.chars[end] == sep ? end + 1 : end;
		}
		lines[0] = (short) n;
		return lines;
	}

	/** Draws n lines from line first on, each fontHeight + 2 below the one before. */
	public static final void drawLines(SlotTable text, short[] lines, int first, int n, int x, int y, int anchor) {
		for (int k = first; k < first + n && k <= lines[0]; k++) {
			draw(text, lines[2 * k - 1], lines[2 * k], x, y, anchor);
			y += height + 2;
		}
	}
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A font of the game. Its .ssf file only describes it, in three lines: the MIDP font size
 * (Font.SIZE_SMALL 8, SIZE_MEDIUM 0, SIZE_LARGE 16), the style (Font.STYLE_PLAIN 0, STYLE_BOLD 1)
 * and the colour as hex RGB; the text is drawn with that device font. Each line drawn sets the
 * clip to itself, so the clip is left on the last line.
 */
public final class SpriteFont {
    private static final int LEFT_TOP = Graphics.LEFT | Graphics.TOP;

    public int lineHeight;

    private final Font font;
    private final int colour;
    // starts and ends of the lines of the last wrapped text
    private int[] lines = new int[32];

    /** The glyph table its caller passes is null: the device font needs none. */
    public SpriteFont(byte[] data, int[][] glyphs) {
        String[] values = ResourceLoader.split(data, 3);
        font = Font.getFont(Font.FACE_SYSTEM, Integer.parseInt(values[1].trim()),
                Integer.parseInt(values[0].trim()));
        colour = Integer.parseInt(values[2].trim(), 16);
        lineHeight = font.getHeight();
    }

    /**
     * Draws text at x, y by the anchor (VCENTER allowed); each "\n" starts a new line below the
     * first.
     */
    public void drawText(Graphics g, char[] text, int x, int y, int anchor) {
        int count = 1;
        for (int i = 0; i < text.length; i++) {
            if (text[i] == '\n') {
                count++;
            }
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= count * lineHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= count * lineHeight;
        } else if ((anchor & Graphics.BASELINE) != 0) {
            y -= font.getBaselinePosition();
        }
        int start = 0;
        for (int i = 0; i <= text.length; i++) {
            if (i == text.length || text[i] == '\n') {
                drawLine(g, text, start, i, x, y, 0, anchor, y, y + lineHeight);
                y += lineHeight;
                start = i + 1;
            }
        }
    }

    /** Draws text wrapped in a box from its top left corner. */
    public void drawTextBox(Graphics g, char[] text, int x, int y, int w, int h) {
        drawTextBox(g, text, x, y, w, h, LEFT_TOP);
    }

    /**
     * Draws text wrapped to the box's width, from the box's top; the anchor's LEFT, HCENTER or
     * RIGHT places each line in the box. Lines are cut at the box's bottom.
     */
    public void drawTextBox(Graphics g, char[] text, int x, int y, int w, int h, int anchor) {
        int count = wrap(text, w);
        for (int i = 0; i < count; i++) {
            drawLine(g, text, lines[2 * i], lines[2 * i + 1], x, y + i * lineHeight, w, anchor, y, y + h);
        }
    }

    /**
     * Draws text wrapped in a box, scrolled up by scroll pixels, with a scroll bar of the given
     * width and colour at the box's right when the text is taller than the box. Returns the
     * scroll kept within the text.
     */
    public int drawWrappedText(Graphics g, char[] text, int x, int y, int w, int h, int anchor,
            int scroll, int barWidth, int barColour) {
        int count = wrap(text, w - barWidth);
        int maxScroll = Math.max(0, count * lineHeight - h);
        scroll = Math.max(0, Math.min(scroll, maxScroll));
        for (int i = 0; i < count; i++) {
            drawLine(g, text, lines[2 * i], lines[2 * i + 1], x, y - scroll + i * lineHeight,
                    w - barWidth, anchor, y, y + h);
        }
        if (maxScroll > 0) {
            int thumb = Math.max(4, h * h / (count * lineHeight));
            g.setClip(x + w - barWidth, y, barWidth, h);
            g.setColor(barColour);
            g.drawRect(x + w - barWidth + 2, y, barWidth - 3, h - 1);
            g.fillRect(x + w - barWidth + 2, y + scroll * (h - thumb) / maxScroll, barWidth - 2, thumb);
        }
        return scroll;
    }

    // Draws text[start..end) as one line of top y, placed by the anchor at x (w 0) or in the box
    // from x of width w, and cut to the rows from top to bottom.
    private void drawLine(Graphics g, char[] text, int start, int end, int x, int y, int w, int anchor,
            int top, int bottom) {
        int width = font.charsWidth(text, start, end - start);
        if ((anchor & Graphics.HCENTER) != 0) {
            x += w / 2 - width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x += w - width;
        }
        top = Math.max(y, top);
        bottom = Math.min(y + lineHeight, bottom);
        if (bottom <= top || width == 0) {
            return;
        }
        g.setClip(x, top, width, bottom - top);
        g.setFont(font);
        g.setColor(colour);
        g.drawChars(text, start, end - start, x, y, LEFT_TOP);
    }

    // Breaks text into lines no wider than width, at spaces where it can and at each "\n";
    // stores each line's start and end in lines and returns their number.
    private int wrap(char[] text, int width) {
        int count = 0;
        int start = 0;
        while (true) {
            int end = start;
            int space = -1;
            while (end < text.length && text[end] != '\n') {
                if (text[end] == ' ') {
                    space = end;
                }
                if (end > start && font.charsWidth(text, start, end + 1 - start) > width) {
                    if (space > start) {
                        end = space;
                    }
                    break;
                }
                end++;
            }
            if (2 * count + 2 > lines.length) {
                int[] more = new int[2 * lines.length];
                System.arraycopy(lines, 0, more, 0, lines.length);
                lines = more;
            }
            lines[2 * count] = start;
            lines[2 * count + 1] = end;
            count++;
            if (end >= text.length) {
                return count;
            }
            start = text[end] == ' ' || text[end] == '\n' ? end + 1 : end;
        }
    }
}

package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text with the device's font on the Graphics of the frame being painted.
 */
public class GameGraphics {
    public Graphics g;
    public final Font deviceFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public int stringWidth(String text) {
        return deviceFont.stringWidth(text);
    }

    public void drawString(String text, int x, int y) {
        g.drawString(text, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public int getLineHeight(int spacing) {
        return deviceFont.getHeight() + spacing;
    }
}

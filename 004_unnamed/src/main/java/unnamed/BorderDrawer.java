package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the screen's border animation, and the bubbles queued around the ring's entries.
 */
public final class BorderDrawer {
    // bubbles queued by drawBubble until the next draw: x, y, diameter
    private static final int[] bubbles = new int[3 * 16];
    private static int bubbleCount = 0;
    private static boolean bubbleOutline = true;

    private BorderDrawer() {
    }

    /** Draws the border animation over the whole screen, then the queued bubbles. */
    public static void draw(Graphics g, LqaResource border) {
        border.draw(g, 0, System.currentTimeMillis(), 0, 0, true);
        g.setClip(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
        g.setColor(0xFFFFFF);
        for (int i = 0; i < bubbleCount; i++) {
            int d = bubbles[3 * i + 2];
            if (bubbleOutline) {
                g.drawArc(bubbles[3 * i] - d / 2, bubbles[3 * i + 1] - d / 2, d, d, 0, 360);
            } else {
                g.fillArc(bubbles[3 * i] - d / 2, bubbles[3 * i + 1] - d / 2, d, d, 0, 360);
            }
        }
        bubbleCount = 0;
    }

    /**
     * Queues a bubble at x, y for the next draw. Its size grows from minSize by growth each
     * iteration and starts over past maxSize. The other values of the only caller (which nothing
     * calls) have no use shown in the code and are not used.
     */
    public static void drawBubble(int x, int y, int minSize, int maxSize, int unused1, int growth,
            int unused2, int unused3, int unused4, int iteration, int unused5, boolean outline) {
        if (bubbleCount == bubbles.length / 3) {
            return;
        }
        bubbles[3 * bubbleCount] = x;
        bubbles[3 * bubbleCount + 1] = y;
        bubbles[3 * bubbleCount + 2] = minSize + (iteration * growth) % (maxSize - minSize + 1);
        bubbleOutline = outline;
        bubbleCount++;
    }
}

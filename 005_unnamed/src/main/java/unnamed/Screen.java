package unnamed;

/**
 * A screen: its area on the canvas, the font it draws with, and the last event handed to it.
 */
public class Screen {
    public int left;
    public int top;
    public int width;
    public int height;
    public GameGraphics font;
    public int event;

    public Screen() {
        font = Game.instance.graphics;
        width = Game.instance.getWidth();
        // The two status lines at the bottom are the canvas's
        height = Game.instance.getHeight() - 2 * font.getLineHeight(0);
    }

    public void handleEvent(int event) {
        this.event = event;
    }
}
